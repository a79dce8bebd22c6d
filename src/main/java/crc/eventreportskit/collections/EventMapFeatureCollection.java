/*
 * Fetches incremental changes to map features by posting a JSON body and applying the returned
 * additions, updates and removals to the shared model list. The inherited fetch(ObjectNode) hands
 * the params to getNewBackgroundRunnable, and the runnable runs on the superclass's single-thread
 * executor. It first fills "knownKeys" from the current models, then posts the request and
 * reconciles the list under its lock. It ends by sending a Bundle-carrying Message to the
 * superclass's main-thread handler. FetchParamsBuilder produces the ObjectNode passed to fetch.
 */
package crc.eventreportskit.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.NetworkingHelper;
import crc.eventreportskit.EventReportsController;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.json.TGEventMapFeature;
import crc.eventreportskit.models.json.TGEventMapFeatureCollection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class EventMapFeatureCollection extends SerialUpdateModelCollection<EventMapFeature> {
	private static final String LOG_TAG = "EventMapFeatureCollection";
	
	public EventMapFeatureCollection(@NotNull Context context) {
		super(context);
	}
	
	/**
	 * The superclass constructor calls this before this class's constructor body runs, so it must
	 * depend only on the shared controller and never on instance state.
	 */
	@Override
	@NotNull
	public String getURL(@NotNull Context context) {
		return  EventReportsController.getSharedInstance().getURL() + "/eventMapFeatures/updateMap";
	}
	
	@Override
	@NotNull
	protected Runnable getNewBackgroundRunnable(ObjectNode params) {
		return new FetchEventMapFeatureRunnable(params);
	}
	
	/**
	 * Holds the params for a single request; a new instance is created for every fetch, including
	 * each queued follow-up fetch.
	 */
	private class FetchEventMapFeatureRunnable implements Runnable {
		JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
		private ObjectNode m_params = nodeFactory.objectNode();
		
		FetchEventMapFeatureRunnable(@NotNull ObjectNode params) {
			m_params = params;
		}
		
		@Override
		public void run() {
			// putArray replaces any existing "knownKeys" field, so keys set through
			// FetchParamsBuilder.setKnownKeys are overwritten by the keys of the models held right
			// now. The caller's ObjectNode is changed in place. Models whose key is null are left
			// out.
			ArrayNode keys = m_params.putArray("knownKeys");
			for (EventMapFeature eventMapFeature : m_models) {
				String key = eventMapFeature.getKey();
				if(key != null) {
					keys.add(key);
				}
			}

			ApiResponseWrapper responseWrapper = NetworkingHelper.jsonPOSTRequest(m_urlString, m_params, TGEventMapFeatureCollection.class);
			if (!responseWrapper.wasRequestSuccessful()) {
				CrcLogger.LOG_ERROR(LOG_TAG, "Retrieving event map features failed. Reason is " + responseWrapper.getErrorMessage());
				// A what value of -1 is the signal MainThreadHandler treats as an error, and it
				// still releases or continues the fetch queue.
				m_mainThreadHandler.sendEmptyMessage(-1);
			} else {
				// process our results and notify main thread
				TGEventMapFeatureCollection updateResults = (TGEventMapFeatureCollection) responseWrapper.getFirstInstance();
				if(updateResults == null) {
					CrcLogger.LOG_ERROR(LOG_TAG, "Retrieving event map features failed because the collection is null");
					m_mainThreadHandler.sendEmptyMessage(-1);
				} else {
					ArrayList<TGEventMapFeature> toAdd = updateResults.getAdd();
					CrcLogger.LOG_INFO(LOG_TAG, "Processing " + (toAdd == null ? 0 : toAdd.size()) + " additions");
					ArrayList<EventMapFeature> newModels = processAdditions(toAdd);
					
					ArrayList<TGEventMapFeature> toUpdate = updateResults.getUpdates();
					CrcLogger.LOG_INFO(LOG_TAG, "Processing " + (toUpdate == null ? 0 : toUpdate.size()) + " updates");
					ArrayList<EventMapFeature> updatedModels = processUpdates(toUpdate);
					
					ArrayList<String> toRemove = updateResults.getRemovals();
					CrcLogger.LOG_INFO(LOG_TAG, "Processing " + (toRemove == null ? 0 : toRemove.size()) + " removes");
					ArrayList<EventMapFeature> removedModels = processRemovals(toRemove);
					
					// update our models
					synchronized (m_models) {
						m_models.addAll(newModels);
						m_models.removeAll(removedModels);
					}
					
					// notify the main thread
					Message message = new Message();
					Bundle bundle = new Bundle(3);
					bundle.putParcelableArrayList("add", newModels);
					bundle.putParcelableArrayList("update", updatedModels);
					bundle.putParcelableArrayList("remove", removedModels);
					message.setData(bundle);
					m_mainThreadHandler.sendMessage(message);
				}
			}
		}
		
		/**
		 * Returns a new list with one EventMapFeature per server record, or an empty list when the
		 * server sent no additions, so callers never get null.
		 */
		@NotNull
		private ArrayList<EventMapFeature> processAdditions(@Nullable ArrayList<TGEventMapFeature> toAdd) {
			ArrayList<EventMapFeature> newModels;
			if(toAdd == null) {
				newModels = new ArrayList<>(0);
			} else {
				int length = toAdd.size();
				newModels = new ArrayList<>(length);
				
				for (TGEventMapFeature tgEventMapFeature : toAdd) {
					EventMapFeature eventMapFeature = new EventMapFeature(tgEventMapFeature);
					newModels.add(eventMapFeature);
				}
			}
			return newModels;
		}
		
		/**
		 * Each incoming id is matched by a linear scan of m_models, stopping at the first match,
		 * and that feature is updated in place. Ids with no match are skipped. For example,
		 * updates for ids A and X against models A and B update only A and return a one-element
		 * list. The lock is held across all scans so the list cannot change mid-search.
		 */
		@NotNull
		private ArrayList<EventMapFeature> processUpdates(@Nullable ArrayList<TGEventMapFeature> toUpdate) {
			ArrayList<EventMapFeature> updatedModels;
			if(toUpdate == null) {
				updatedModels = new ArrayList<>(0);
			} else {
				int length = toUpdate.size();
				updatedModels = new ArrayList<>(length);
				synchronized(m_models) {
					for (TGEventMapFeature tgEventMapFeature : toUpdate) {
						String idToUpdate = tgEventMapFeature.getId();
						for (EventMapFeature feature : m_models) {
							String id = feature.getId();
							if (idToUpdate.equals(id)) {
								CrcLogger.LOG_ERROR(LOG_TAG, "Updating event map feature with id " + feature.getId());
								feature.update(tgEventMapFeature);
								updatedModels.add(feature);
								break;
							}
						}
					}
				}
			}
			return updatedModels;
		}
		
		/**
		 * Only collects the matching existing features and does not remove them. The caller
		 * removes them from m_models. An id listed twice puts the same feature in the result
		 * twice, and unknown ids are ignored.
		 */
		@NotNull
		private ArrayList<EventMapFeature> processRemovals(@Nullable ArrayList<String> toRemove) {
			ArrayList<EventMapFeature> removedModels;
			if(toRemove == null) {
				removedModels = new ArrayList<>(0);
			} else {
				int length = toRemove.size();
				removedModels = new ArrayList<>(length);
				
				synchronized (m_models) {
					for (String idToRemove : toRemove) {
						for (EventMapFeature feature : m_models) {
							String id = feature.getId();
							if(idToRemove.equals(id)) {
								removedModels.add(feature);
								break;
							}
						}
					}
				}
			}
			return removedModels;
		}
	}
	
	/**
	 * Builds the JSON body for fetch. Bounds that are never set stay at 0.0 and zoom stays at 0.
	 */
	public static class FetchParamsBuilder {
		private double m_boundsMinLat;
		private double m_boundsMinLon;
		private double m_boundsMaxLat;
		private double m_boundsMaxLon;
		@Nullable private List<String> m_eventClassifications;
		@Nullable private List<String> m_knownKeys;
		private int m_zoom;
		
		public FetchParamsBuilder setEventClassifications(@Nullable List<String> eventClassifications) {
			m_eventClassifications = eventClassifications;
			
			return this;
		}
		
		public FetchParamsBuilder setKnownKeys(@Nullable List<String> knownKeys) {
			m_knownKeys = knownKeys;
			
			return this;
		}
		
		/**
		 * Maps the southwest corner to the minimum lat/lon and the northeast corner to the
		 * maximum.
		 */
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
		
		public FetchParamsBuilder setZoom(int zoom) {
			m_zoom = zoom;
			
			return this;
		}
		
		@NotNull
		public ObjectNode toJSON() throws JSONException {
			JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
			ObjectNode params = nodeFactory.objectNode();
			
			// A null list omits the field entirely, while an empty list sends an empty array.
			if(m_eventClassifications != null) {
				ArrayNode classificationArray = params.putArray("eventClassifications");
				for (String classification : m_eventClassifications) {
					CrcLogger.LOG_INFO(LOG_TAG, "Setting event classification " + classification + " for our event classification request");
					classificationArray.add(classification);
				}
			} else {
				CrcLogger.LOG_INFO(LOG_TAG, "No event classifications for our event classification request");
			}
			
			if(m_knownKeys != null) {
				ArrayNode knownKeysArray = params.putArray("knownKeys");
				for (String key : m_knownKeys) {
					CrcLogger.LOG_INFO(LOG_TAG, "Setting Known Key " + key);
					knownKeysArray.add(key);
				}
			} else {
				CrcLogger.LOG_INFO(LOG_TAG, "No Known keys for our event classification request");
			}
			
			// Bounds go out as a nested object with named fields, unlike the positional string
			// built in EventReportCollection.
			ObjectNode bounds = params.putObject("bounds");
			bounds.put("minLat", m_boundsMinLat);
			bounds.put("minLon", m_boundsMinLon);
			bounds.put("maxLat", m_boundsMaxLat);
			bounds.put("maxLon", m_boundsMaxLon);
			
			params.put("zoom", m_zoom);
			// Always sent as 0. The builder has no setter for it.
			params.put("maxBeginDateOffset", 0);
			
			return params;
		}
	}
}
