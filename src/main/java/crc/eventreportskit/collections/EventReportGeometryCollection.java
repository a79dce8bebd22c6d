/*
 * Fetches event reports along a caller-supplied geometry and keeps the latest result.
 * fetchEventsAlongGeometry posts a JSON body on a background executor. processJSONResponse then
 * converts the response, swaps in the new list and tells the optional listener. Both the listener
 * callbacks and the swap happen on the executor thread, not the caller's. The collection can also
 * be written to and rebuilt from a Parcel through a Bundle.
 */
package crc.eventreportskit.collections;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.NetworkingHelper;
import crc.eventreportskit.EventReportsController;
import crc.eventreportskit.models.EventReport;
import crc.eventreportskit.models.json.TGEventReport;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventReportGeometryCollection implements Parcelable {
	private final static String LOG_TAG = "EventReportGeometryCollection";
	private static final String EVENT_REPORT_GEOMETRY_COLLECTION_EVENT_REPORTS_KEY = "eventReports";
	
	@Nullable private EventReportGeometryCollectionListener m_listener;
	
	@NotNull private ArrayList<EventReport> m_models = new ArrayList<>();
	/**
	 * A single static executor, so fetches from every instance run one at a time in the order they
	 * were submitted.
	 */
	@NotNull private static final ExecutorService SHARED_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
	@NotNull protected final ExecutorService m_executorService = SHARED_EXECUTOR_SERVICE;
	
	public void setListener(@Nullable EventReportGeometryCollectionListener listener) {
		m_listener = listener;
	}
	
	public interface EventReportGeometryCollectionListener {
		void onFetchComplete();
		void onFetchFailed(@NotNull String errorMessage);
	}
	
	public EventReportGeometryCollection() {
		super();
	}
	
	private EventReportGeometryCollection(@NotNull Parcel parcel) {
		Bundle bundle = parcel.readBundle(EventReport.class.getClassLoader());
		
		m_models = bundle.getParcelableArrayList(EVENT_REPORT_GEOMETRY_COLLECTION_EVENT_REPORTS_KEY);
	}

    /**
     * Returns the live list reference. A later fetch or reset replaces the reference rather than
     * changing this list.
     */
    @NotNull
    public ArrayList<EventReport> getAllModels() {
        return m_models;
    }

    public void reset() {
        m_models = new ArrayList<>();
    }
	
	/**
	 * The body sends the geometry node as given, a fixed priority range of 0 to 10, a padding of
	 * 0.001 and a begin-date offset of 0. The URL is read from the controller at call time.
	 */
	public void fetchEventsAlongGeometry(@NotNull ObjectNode geometry) {
		final String urlString = EventReportsController.getSharedInstance().getURL() + "/eventReports/geometryFilter";
		
		JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
		final ObjectNode queryParams = nodeFactory.objectNode();
		queryParams.set("geometry", geometry);
		queryParams.put("minPriority", 0);
		queryParams.put("maxPriority", 10);
		queryParams.put("geometryPadding", 0.001);
		queryParams.put("maxBeginDateOffset", 0);
		CrcLogger.LOG_INFO(LOG_TAG, "query params = " + queryParams.toString());
		
		// Runs the request and the response handling together on the shared executor thread.
		// Listener methods are therefore called off the main thread.
		m_executorService.execute(new Runnable() {
			@Override
			public void run() {
				ApiResponseWrapper jsonResponse = NetworkingHelper.jsonPOSTRequest(urlString, queryParams, TGEventReport.class);
				processJSONResponse(jsonResponse);
			}
		});
	}
	
	/**
	 * Public, so a response obtained elsewhere can be fed in directly. The current models change
	 * only when a report list is parsed.
	 */
	public void processJSONResponse(@NotNull ApiResponseWrapper response) {
		if(response.wasRequestSuccessful()) {
			ArrayList<TGEventReport> tgEventReports = null;
			try {
				tgEventReports = (ArrayList<TGEventReport>) response.getObjectArray();
			} catch (ClassCastException e) {
				CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to list of TGEventReports");
				// tgEventReports stays null and is handled below
			}
			
			if(tgEventReports != null) {
				ArrayList<EventReport> newReports = new ArrayList<>(tgEventReports.size());
				
				for(TGEventReport tgEventReport : tgEventReports) {
					EventReport newReport = new EventReport(tgEventReport);
					newReports.add(newReport);
				}
				// The whole list is replaced, so reports from an earlier fetch are dropped rather
				// than merged.
				m_models = newReports;
				CrcLogger.LOG_INFO(LOG_TAG, "Fetched " + m_models.size() + " events along our route");
				if(m_listener != null) {
					m_listener.onFetchComplete();
				}
			} else if(m_listener != null){
				// this should really not happen. FIXME
				m_listener.onFetchFailed("Internal casting error FIXME");
			}
		} else {
			CrcLogger.LOG_ERROR(LOG_TAG, "Fetched failed. Reason is " + response.getErrorMessage());
			if(m_listener != null) {
				m_listener.onFetchFailed(response.getErrorMessage());
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		Bundle bundle = new Bundle(1);
		bundle.putParcelableArrayList(EVENT_REPORT_GEOMETRY_COLLECTION_EVENT_REPORTS_KEY, m_models);
		parcel.writeBundle(bundle);
	}
	
	/**
	 * Required by Parcelable. It routes unparcelling to the private Parcel constructor, which
	 * reads the same Bundle key.
	 */
	public static final Parcelable.Creator<EventReportGeometryCollection> CREATOR = new Parcelable.Creator<EventReportGeometryCollection>() {
		public EventReportGeometryCollection createFromParcel(Parcel in) {
			return new EventReportGeometryCollection(in);
		}
		
		public EventReportGeometryCollection[] newArray(int size) {
			return new EventReportGeometryCollection[size];
		}
	};
}
