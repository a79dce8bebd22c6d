/*
 * Base for objects that load remote data and report it to registered listeners. A subclass
 * supplies the URL and turns a parsed ApiResponseWrapper into result data. The protected fetch
 * starts a FetchableAsyncTask, which calls processJSONResponse in the background and then passes
 * its result to notifyListenersOfUpdate. A missing URL is reported at once through
 * onFetchableFailure with MALFORMED_URL.
 */
package crc.apikit;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Fetchable {
    public static final int FAILED_REQUEST_MESSAGE_CODE = -1;
    public static final int MALFORMED_URL = -2;

    public interface FetchableListener {
        void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data);
        void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode);
    }

    /**
     * Because this is a HashSet, registering an equal listener twice keeps one entry, and
     * notification order is unspecified. Listeners must not add or remove listeners inside a
     * callback, because the set is iterated directly.
     */
    @NotNull protected Collection<FetchableListener> m_listeners = new HashSet<>();

    public void addListener(@NotNull FetchableListener listener) {
        m_listeners.add(listener);
    }

    public void removeListener(@NotNull FetchableListener listener) {
        m_listeners.remove(listener);
    }

    public void removeAllListeners() {
        m_listeners.clear();
    }

    protected void fetch(@NotNull Context context, Class classType) {
        fetch(context, classType,  null);
    }

    /**
     * An empty URL string is treated like null. The failure path notifies listeners synchronously
     * on the calling thread, while a result arrives later through the task.
     */
    protected void fetch(@NotNull Context context, @NotNull Class classType, @Nullable Map<String, String> params) {
        String urlString = getURL(context);
        if (urlString != null && urlString.length() != 0) {
            new FetchableAsyncTask(urlString, this, classType).execute(params);
        } else {
            notifyListenersOfError(MALFORMED_URL);
        }
    }

    @Nullable
    public abstract Object processJSONResponse(@NotNull ApiResponseWrapper response);

    @Nullable
    public abstract String getURL(@NotNull Context context);

    public abstract void fetch(@NotNull Context context);

    public abstract void fetch(@NotNull Context context, @Nullable Map<String, String> params);

    public void notifyListenersOfUpdate() {
        notifyListenersOfUpdate(null);
    }

    public void notifyListenersOfUpdate(@Nullable Object data) {
        for (FetchableListener listener : m_listeners) {
            listener.onFetchableUpdate(this, data);
        }
    }

    public void notifyListenersOfError(int errorCode) {
        for (FetchableListener listener : m_listeners) {
            listener.onFetchableFailure(this, errorCode);
        }
    }
}
