/*
 * Holds the full set of event reports and replaces it wholesale on each fetch, using the
 * superclass fetch machinery with TGEventReport as the response type. processJSONResponse converts
 * the server records, sorts them, and reports every new report as added and every previous one as
 * removed. The collection can be passed between Android components as a Parcelable wrapping its
 * list in a Bundle. FetchParamsBuilder turns bounds and classifications into the string map taken
 * by fetch(Context, Map).
 */
package crc.eventreportskit.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.eventreportskit.EventReportsController;
import crc.eventreportskit.models.EventReport;
import crc.eventreportskit.models.json.TGEventReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventReportCollection extends ModelCollection<EventReport> implements Parcelable {
	private static final String LOG_TAG = "EventReportCollection";
	private static final String EVENT_REPORTS_KEY = "eventReports";

	public EventReportCollection() {
		super();
	}

	/**
	 * Reads back the Bundle written by writeToParcel. The EventReport class loader is needed so
	 * the Bundle can rebuild the parcelled reports, and the key must match EVENT_REPORTS_KEY.
	 */
	private EventReportCollection(@NotNull Parcel parcel) {
		Bundle bundle = parcel.readBundle(EventReport.class.getClassLoader());

		m_models = bundle.getParcelableArrayList(EVENT_REPORTS_KEY);
	}
	
	@Nullable
	@Override
	public String getURL(@NotNull Context context) {
		return EventReportsController.getSharedInstance().getURL() + "/eventReports";
	}

	@Override
	public void fetch(@NotNull Context context) {
		fetch(context, TGEventReport.class);
	}
	
	@Override
	public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
		fetch(context, TGEventReport.class, params);
	}
	
	@Nullable
	@Override
	public CollectionUpdateData<EventReport> processJSONResponse(@NotNull ApiResponseWrapper response) {
		CollectionUpdateData<EventReport> updateData = null;
		
		if(response.wasRequestSuccessful()) {
			ArrayList<TGEventReport> responseObject = null;
			
			try {
				// Because of type erasure this cast only checks that the object is an ArrayList,
				// not the type of its elements.
				responseObject = (ArrayList<TGEventReport>) response.getObjectArray();
			} catch (ClassCastException e) {
				CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to List of TGEventReports");
			}
			
			if (responseObject != null) {
				int length = responseObject.size();
				ArrayList<EventReport> newReports = new ArrayList<>(length);

				for (TGEventReport tgEventReport : responseObject) {
					EventReport report = new EventReport(tgEventReport);
					newReports.add(report);
				}
				
				// The previous list is kept so it can be reported as removed. No per-report diff
				// is done, so the update set is null and every report shows up as removed and
				// added again.
				List<EventReport> oldReports = m_models;
				m_models = newReports;
				// Sorts by EventReport's natural ordering, so m_models is always in that order
				// after a successful parse.
				Collections.sort(m_models);
				
				updateData = new CollectionUpdateData<>(m_models, null, oldReports);
			} else {
				CrcLogger.LOG_ERROR(LOG_TAG, "No events in our response from server");
			}
		}
		
		// Null means the request failed or the body could not be read as a report list, and
		// m_models is left unchanged in both cases.
		return updateData;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		Bundle bundle = new Bundle(1);
		bundle.putParcelableArrayList(EVENT_REPORTS_KEY, m_models);
		parcel.writeBundle(bundle);
	}
	
	/**
	 * Required by Parcelable. It routes unparcelling to the private Parcel constructor.
	 */
	public static final Parcelable.Creator<EventReportCollection> CREATOR = new Parcelable.Creator<EventReportCollection>() {
		public EventReportCollection createFromParcel(Parcel in) {
			return new EventReportCollection(in);
		}
		
		public EventReportCollection[] newArray(int size) {
			return new EventReportCollection[size];
		}
	};
	
	/**
	 * FetchParamsBuilder is a convenience class for building the parameters passed to the EventReportCollection fetch method.
	 */
	public static class FetchParamsBuilder {
		private double m_boundsMinLat;
		private double m_boundsMinLon;
		private double m_boundsMaxLat;
		private double m_boundsMaxLon;
		@Nullable private List<String> m_eventClassifications;
		
		public FetchParamsBuilder setEventClassifications(@Nullable List<String> eventClassifications) {
			m_eventClassifications = eventClassifications;
			
			return this;
		}
		
		public FetchParamsBuilder setBounds(@NotNull LatLngBounds bounds) {
			setSouthwest(bounds.southwest);
			setNortheast(bounds.northeast);
			return this;
		}
		
		public FetchParamsBuilder setSouthwest(double southwestLat, double southwestLon) {
			m_boundsMinLat = southwestLat;
			m_boundsMinLon = southwestLon;
			return this;
		}
		
		public FetchParamsBuilder setSouthwest(@NotNull LatLng southwest) {
			setSouthwest(southwest.latitude, southwest.longitude);
			return this;
		}
		
		public FetchParamsBuilder setNortheast(double northeastLat, double northeastLon) {
			m_boundsMaxLat = northeastLat;
			m_boundsMaxLon = northeastLon;
			return this;
		}
		
		public FetchParamsBuilder setNortheast(@NotNull LatLng northeast) {
			setNortheast(northeast.latitude, northeast.longitude);
			return this;
		}
		
		/**
		 * Makes query strings: classifications are comma-joined, so ["a","b"] becomes "a,b", and
		 * the key is omitted when the list is null.
		 */
		public HashMap<String, String> toMap() {
			HashMap<String, String> map = new HashMap<>(3);
			
			if(m_eventClassifications != null) {
				String eventClassifications = TextUtils.join(",", m_eventClassifications);
				map.put("eventClassifications", eventClassifications);
			}
			// The order is longitude first, then minimum before maximum. For example, minLat 1,
			// minLon 2, maxLat 3 and maxLon 4 give "[2.0,1.0,4.0,3.0]", because doubles
			// concatenate with a decimal point.
			String boundString = "[" + m_boundsMinLon + "," + m_boundsMinLat + "," + m_boundsMaxLon + "," + m_boundsMaxLat + "]";
			map.put("bounds", boundString);
			
			map.put("maxBeginDateOffset", "0");
			
			return map;
		}
	}
}
