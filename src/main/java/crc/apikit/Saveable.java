/*
 * Sends this object to the server on a background thread, using POST when isNew reports true and
 * PUT otherwise, and removes it with DELETE. save builds its Handler on the calling thread, so
 * that thread needs a Looper. After processJSONResponse runs on the worker, the update
 * notification and the optional SaveableListener run back on the calling thread. Both save and
 * delete do nothing when getURL returns null.
 */
package crc.apikit;

import android.content.Context;
import android.os.Handler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Saveable extends Fetchable {

    public abstract boolean isNew();

    public void save(@NotNull final Context context, @Nullable final SaveableListener listener)
    {
        final String url = getURL(context);
        if (url != null) {

            // isNew is read on the calling thread before the worker starts, so the POST or PUT
            // choice reflects the object's state at call time.
            final boolean isNew = isNew();

            final Handler handler = new Handler();

            final Class saveableClass = getClass();
            final Saveable saveable = this;
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    final ApiResponseWrapper wrapper;

                    if (isNew) {
                        wrapper = NetworkingHelper.jsonPOSTRequest(url, saveable, saveableClass);
                    } else {
                        wrapper = NetworkingHelper.jsonPUTRequest(url, saveable, saveableClass);
                    }

                    // processJSONResponse finishes on the worker before the handler post, so
                    // listeners are notified only after it.
                    processJSONResponse(wrapper);
                    final ApiResponseWrapper jsonResponse = wrapper;

                    handler.post(new Runnable() {
                        public void run() {

                            notifyListenersOfUpdate();
                            if (listener != null) {
                                listener.onSave(Saveable.this, jsonResponse);
                            }

                        }
                    });

                }

            });
            thread.start();
        }
    }

    /**
     * New objects send no request, and no callback reports the outcome; the DELETE result is never
     * used.
     */
    public void delete(@NotNull final Context context)
    {
        if (!isNew()) {
            final String url = getURL(context);
            if (url != null) {
                final Class saveableClass = getClass();
                Thread thread = new Thread(new Runnable() {
                    public void run() {

                        NetworkingHelper.jsonDELETERequest(url, saveableClass);

                    }
                });
                thread.start();
            }

        }
    }

    public interface SaveableListener
    {
        void onSave(@NotNull Saveable saveable, @NotNull final ApiResponseWrapper apiResponse);
    }

}
