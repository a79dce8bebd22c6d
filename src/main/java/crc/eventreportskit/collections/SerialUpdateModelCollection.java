/*
 * Base for collections whose server replies with sets of additions, updates and removals to a list
 * the client already holds. fetch(ObjectNode) runs one background runnable at a time. While one is
 * running, later requests are folded into a single pending request that keeps only the newest
 * params. Each runnable reports back by sending a Message to a Handler, and the Handler notifies
 * listeners and then starts the pending request or clears the busy flag. Models live in a
 * synchronized list shared between that background thread and callers.
 */
package crc.eventreportskit.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.node.ObjectNode;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.eventreportskit.models.EventMapFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SerialUpdateModelCollection works for REST APIs that return updates in the form:
 * -- Additions
 * -- Updates to existing models
 * -- Removes of existing models
 * We also assume that the fetch parameters are a JSON object.
 * @param <T> The model type
 */
public abstract class SerialUpdateModelCollection<T> extends ModelCollection<T> {
	private final static String LOG_TAG = "SerialUpdateModelCollection";
	
	/**
	 * Single calls are synchronized. Multi-step work such as iterate-then-modify must hold the
	 * lock on m_models, as reset and the subclass runnables do.
	 */
	@NotNull protected final List<T> m_models = Collections.synchronizedList(new ArrayList<T>());
	
	/**
	 * Being static, this one thread is shared by every instance of every subclass, so their
	 * requests queue behind each other.
	 */
	@NotNull private static final ExecutorService SHARED_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
	@NotNull protected final ExecutorService m_executorService = SHARED_EXECUTOR_SERVICE;
	
	@NotNull protected final String m_urlString;
	@NotNull protected final Handler m_mainThreadHandler;
	/**
	 * The newest params requested while a fetch was running. Null means nothing is waiting.
	 */
	@Nullable protected ObjectNode m_fetchParams;
	protected boolean m_isFetching;
	
	/**
	 * getURL is overridable and is called here before any subclass constructor body has run. The
	 * assert only runs when assertions are enabled.
	 */
	public SerialUpdateModelCollection(@NotNull Context context) {
		// fail early if no URL is available
		String url = getURL(context);
		assert url != null;
		m_urlString = url;
		
		// A Handler made with no arguments is bound to the Looper of the constructing thread, so
		// the object must be created on a thread with a Looper for callbacks to reach it.
		m_mainThreadHandler = new MainThreadHandler();
	}
	
	protected SerialUpdateModelCollection(@NotNull String urlString) {
		m_urlString = urlString;
		
		m_mainThreadHandler = new MainThreadHandler();
	}
	
	@Override
	@NotNull
	public List<T> getAllModels() {
		return m_models;
	}
	
	/**
	 * Copies and clears under the lock, then notifies outside it, with every model that was held
	 * reported as removed.
	 */
	@Override
	public void reset() {
		List<T> models;
		synchronized(m_models) {
			models = new ArrayList<>(m_models);
			m_models.clear();
		}
		
		CollectionUpdateData<T> data = new CollectionUpdateData<>();
		data.setRemovedModels(models);
		notifyListenersOfUpdate(data);
	}
	
	@Override
	public void fetch(@NotNull Context context) {
		CrcLogger.LOG_ERROR(LOG_TAG, "This class does not implement the fetch method!");
	}
	
	@Override
	public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
		CrcLogger.LOG_ERROR(LOG_TAG, "This class does not implement the fetch method!");
	}
	
	@Override
	@Nullable
	public CollectionUpdateData<T> processJSONResponse(@NotNull ApiResponseWrapper response) {
		return null;
	}
	
	/**
	 * Example: fetch(A) starts a request, then fetch(B) and fetch(C) arrive while it runs. C
	 * overwrites B, so once A's message is handled only C is sent and B never is. m_isFetching is
	 * set here and cleared in the Handler.
	 */
	public void fetch(@NotNull ObjectNode params) {
		if(m_isFetching) {
			m_fetchParams = params;
		} else {
			m_isFetching = true;
			m_executorService.execute(getNewBackgroundRunnable(params));
		}
	}
	
	@NotNull
	protected abstract Runnable getNewBackgroundRunnable(ObjectNode params);
	
	private class MainThreadHandler extends Handler {
		@Override
		public void handleMessage(@NotNull Message message) {
			// TODO: We may need to expand this class to handle more comprehensive status updates
			if(message.what != -1) {
				Bundle bundle = message.getData();
				ArrayList<EventMapFeature> newModels = bundle.getParcelableArrayList("add");
				ArrayList<EventMapFeature> updatedModels = bundle.getParcelableArrayList("update");
				ArrayList<EventMapFeature> removedModels = bundle.getParcelableArrayList("remove");
				
				CollectionUpdateData<EventMapFeature> data = new CollectionUpdateData<>(newModels, updatedModels, removedModels);
				notifyListenersOfUpdate(data);
			} else {
				notifyListenersOfError(message.what);
			}
			
			// check to see if we have anymore fetches
			if(m_fetchParams != null) {
				m_executorService.execute(getNewBackgroundRunnable(m_fetchParams));
				m_fetchParams = null;
			} else {
				// we have no more fetches left to process
				m_isFetching = false;
			}
		}
	}
}
