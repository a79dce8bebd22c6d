/*
 * Runs text-to-speech announcements of nearby traffic events while the device moves, for clients
 * that start and bind this service. onStartCommand creates the speech engine; its init callback
 * connects the location client, and each location fix then redraws a sector (the knowledge cone)
 * from an older fix toward the current one. Each fix also feeds the condition observers, refilters
 * the fetched features through the cone and refetches features around the current position at most
 * once a minute. Filtering starts a chain that speaks one unplayed feature at a time, fetching its
 * report first if needed, and advances when the engine reports the utterance done. A bound client
 * gets each spoken text, or a no-speech signal, through the ResultReceiver in its bind intent, and
 * can read the announced list or replay a feature through the binder.
 */
package crc.carsapp.modules.tellme;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.geometries.GeoUtils;
import crc.carsapp.R;
import crc.carsapp.modules.tellme.conditions.KnowledgeConeConditionObserver;
import crc.carsapp.modules.tellme.conditions.KnowledgeConeConditionObserverFactory;
import crc.carsapp.modules.tellme.conditions.KnowledgeConeConditionObserverListener;
import crc.eventreportskit.collections.EventMapFeatureCollection;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.EventReport;
import crc.eventreportskit.models.KnowledgeConeSector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * Serves as both observer listener and fetch listener, so cone triggers, collection fetches and
 * per-feature report fetches all land on this one instance and are told apart by identity.
 */
@SuppressWarnings("ConstantConditions")
public class TellMeSessionService extends Service implements KnowledgeConeConditionObserverListener, Fetchable.FetchableListener {
	private final static String LOG_TAG = "TellMeSessionService";

	private static final int EVENT_MAP_FEATURE_FETCH_ZOOM = 11;
	/**
	 * Distance added on each side of the origin when the fetch box is built, so the box spans
	 * twice this in each direction; updateEventMapFeatures converts it to degree deltas.
	 */
	private static final double EVENT_MAP_FEATURE_FETCH_BOUNDS_SIZE = 40233.6;	// Meters
	/**
	 * Minimum gap in milliseconds between collection fetches, compared strictly in
	 * shouldUpdateEventMapFeatures.
	 */
	private static final int EVENT_MAP_FEATURE_UPDATE_INTERVAL_MILLS = 60 * 1000;			// One minute

	/**
	 * Utterance ids for the intro and preview; onTextToSpeechComplete ignores them so they never
	 * advance the chain, while feature utterances use the feature id instead.
	 */
	private static final String SPEECH_INTRO_TEXT_ID = "introText";
	private static final String SPEECH_PREVIEW_TEXT_ID = "previewText";

	/**
	 * Compared with whole seconds since the last completed feature; the preview is spoken only
	 * when the gap is strictly larger.
	 */
	private static final long TELLME_PREVIEW_TEXT_THRESHOLD_TIME = 30;	// Seconds
	/**
	 * Bundle key for the display text sent to the client with result code 1.
	 */
	public static final String TELLME_TEXT_BUNDLE_KEY = "text";

	@NotNull
	private TellMeServiceBinder m_binder = new TellMeServiceBinder();

	/**
	 * Set when onInit requests a connection and cleared on destroy, suspension or failure; it is
	 * only read in onInit.
	 */
	private boolean m_isLocationClientInProgress;
	private boolean m_isGMSAvailable;
	/**
	 * Opened by the first collection fetch, successful or failed; until then no speech starts.
	 */
	private boolean m_eventMapFeaturesWereFetched;

	@NotNull
	private GMSListener m_gmsListener = new GMSListener();

	@Nullable
	private GoogleApiClient m_locationClient;

	@NotNull
	private LocationRequest m_locationRequest;

	@NotNull
	private List<EventMapFeature> m_eventMapFeaturesInKnowledgeCone = new ArrayList<EventMapFeature>();

	/**
	 * Features whose utterance completed, added once each; the binder hands out this same list.
	 */
	@NotNull
	private List<EventMapFeature> m_announcedEventMapFeatures = new ArrayList<EventMapFeature>();

	@Nullable
	private EventMapFeatureCollection m_eventMapFeatureCollection;

	@Nullable
	private EventMapFeature m_currentlyPlayingEventMapFeature;

	/**
	 * Recent fixes, oldest first, trimmed by addLocationAndReturnBasis; its oldest retained fix is
	 * the cone's starting point.
	 */
	@NotNull
	private List<Location> m_locationsSet = new ArrayList<Location>();

	@NotNull
	private KnowledgeConeSector m_knowledgeConeSector;

	@NotNull
	private ScheduledThreadPoolExecutor m_conditionObserverExecutor;

	@NotNull
	private List<KnowledgeConeConditionObserver> m_conditionObservers;

	/**
	 * Starts at -1, so the first observer with priority 0 or more sets the cone; nothing here
	 * lowers it, so later only a strictly higher priority can change the cone.
	 */
	private int m_currentKnowledgeConeConditionsPriority = -1;

	@Nullable
	private ResultReceiver m_resultClient;

	@NotNull
	private TextToSpeech m_textToSpeech;
	/**
	 * True until the intro has been queued once.
	 */
	private boolean m_shouldSpeakIntroText = true;

	/**
	 * Static, so it reflects the service state for the whole process and can be read without a
	 * bound instance.
	 */
	private static boolean RUNNING = false;

	@Nullable
	private Date m_lastEventMapFeatureUpdateDate;

	/**
	 * Set at start and after each completed feature utterance; speakPreviewText measures its gap
	 * from here.
	 */
	private Date m_lastTimeEventAnnounced;

	/**
	 * Static, so a listener can be registered before the service starts; passing null stops
	 * notifications.
	 */
	private static TellMeKnowledgeConeListener m_knowledgeConeListener;

	public static boolean isCurrentlyRunning() {
		return RUNNING;
	}

	public static void setKnowledgeConeListener(@Nullable TellMeKnowledgeConeListener knowledgeConeListener) {
		m_knowledgeConeListener = knowledgeConeListener;
	}

	/**
	 * Creates the collection on first use and registers this service as its listener once;
	 * onDestroy unregisters and clears it, so a later call builds a fresh one.
	 */
	@NotNull
	private EventMapFeatureCollection getEventMapFeatureCollection() {
		if(m_eventMapFeatureCollection == null) {
			m_eventMapFeatureCollection = new EventMapFeatureCollection(this);
			m_eventMapFeatureCollection.addListener(this);
		}

		return m_eventMapFeatureCollection;
	}

	/**
	 * Replaces the list and restarts the chain when the new list is empty or differs element by
	 * element; an empty list still runs the chain so the client receives the no-speech signal,
	 * while an identical list does nothing.
	 */
	private void setEventMapFeaturesInKnowledgeCone(@NotNull List<EventMapFeature> eventMapFeaturesInKnowledgeCone) {
		if(eventMapFeaturesInKnowledgeCone.size() == 0 || !eventMapFeaturesInKnowledgeCone.equals(m_eventMapFeaturesInKnowledgeCone)) {
			m_eventMapFeaturesInKnowledgeCone = eventMapFeaturesInKnowledgeCone;

			speakAudioForNextEventMapFeature();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Core pool size 0, shared with every condition observer and shut down in onDestroy.
		m_conditionObserverExecutor = new ScheduledThreadPoolExecutor(0);

		// Balanced-power fixes requested every second, at most one per second.
		m_locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(1000).setFastestInterval(1000);
		// Checked once per instance; when false, onStartCommand creates no speech engine or
		// observers, so no location updates ever start.
		m_isGMSAvailable = this.areServicesConnected();
	}

	@Override
	public int onStartCommand(@NotNull Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Set even when Play services is missing, so isCurrentlyRunning is true whenever the
		// service has been started.
		RUNNING = true;

		if(m_isGMSAvailable) {
			// Engine setup is asynchronous; its init listener continues startup by connecting the
			// location client.
			m_textToSpeech = new TextToSpeech(this, new TellMeTextToSpeechInitListener());
			m_knowledgeConeSector = new KnowledgeConeSector();

			// Observers report back to this service and schedule their work on the shared
			// executor.
			m_conditionObservers = KnowledgeConeConditionObserverFactory.createConditionObservers(this, m_conditionObserverExecutor, this);

			m_lastTimeEventAnnounced = new Date();
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(@NotNull Intent intent) {
		// The client's ResultReceiver comes in the bind intent under "receiver"; without it
		// notifications are silently skipped.
		m_resultClient = intent.getParcelableExtra("receiver");
		return m_binder;
	}

	@Override
	public void onDestroy() {
		m_isLocationClientInProgress = false;

		if(m_isGMSAvailable && m_locationClient != null) {
			CrcLogger.LOG_WARNING(LOG_TAG, "Setting our location client to null in onDestroy()");

			m_locationClient.disconnect();
			m_locationClient = null;
		}

		if(m_eventMapFeatureCollection != null) {
			m_eventMapFeatureCollection.removeListener(this);
			m_eventMapFeatureCollection = null;
		}

		// Stops the executor from accepting new observer tasks.
		m_conditionObserverExecutor.shutdown();

		// Null when Play services was unavailable, since the engine is only created in that case.
		if(m_textToSpeech != null) {
			m_textToSpeech.shutdown();
		}

		RUNNING = false;

		super.onDestroy();
	}

	@Override
	public void onKnowledgeConeObserverConditionsTriggered(@NotNull KnowledgeConeConditionObserver observer) {
		/** Set our new knowledge cone sector **/
		int observerPriority = observer.getPriority();
		// Strictly greater: with current priority 2, another priority-2 trigger is ignored while
		// priority 3 reshapes the cone.
		if(observerPriority > m_currentKnowledgeConeConditionsPriority) {
			CrcLogger.LOG_INFO(LOG_TAG, "Knowledge cone observer priority " + observerPriority + " has triggered.");

			// Observer angles are in degrees and the sector takes radians; 90 becomes about 1.571.
			m_knowledgeConeSector.setAngle(Math.toRadians(observer.getAngle()));
			m_knowledgeConeSector.setRadius(observer.getRadius());
			m_currentKnowledgeConeConditionsPriority = observerPriority;

			// Refilters right away so the new cone shape takes effect before the next fix.
			this.filterEventMapFeatures();
		}
	}

	@Override
	public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data) {
		if(fetchable == m_eventMapFeatureCollection) {
			// Marks the gate open even when the fetch returned no features.
			m_eventMapFeaturesWereFetched = true;

			this.filterEventMapFeatures();
		} else if(m_currentlyPlayingEventMapFeature != null && fetchable == m_currentlyPlayingEventMapFeature.getEventReport()) {
			// The report hands back what it read; nothing means that the request failed.
			if(data != null) {
				speakAudioForEventMapFeature(m_currentlyPlayingEventMapFeature, true);
			} else {
				this.onFetchableFailure(fetchable, Fetchable.FAILED_REQUEST_MESSAGE_CODE);
			}
		}
	}

	@Override
	public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {
		// A failed collection fetch still opens the gate, so the chain can run and report no
		// speech instead of waiting.
		if(fetchable == m_eventMapFeatureCollection) {
			CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of event map feature collection failed. Error code is " + errorCode);
			m_eventMapFeaturesWereFetched = true;		// Don't continue waiting for the event report collection
		} else if(m_currentlyPlayingEventMapFeature != null && fetchable == m_currentlyPlayingEventMapFeature.getEventReport()) {
			// As on a speech error the gate opens and the feature stays unplayed; its report is
			// dropped, so that it is fetched again when the feature is next picked.
			m_currentlyPlayingEventMapFeature.setEventReport(null);
			m_currentlyPlayingEventMapFeature = null;
		}
	}

	private void speakAudioForNextEventMapFeature() {
		// One feature at a time: the playing feature is the gate and is cleared only on utterance
		// done or error, or when its report fails to load. Nothing is spoken until the first fetch
		// has either succeeded or failed.
		if(m_eventMapFeaturesWereFetched && m_currentlyPlayingEventMapFeature == null) {
			if(m_shouldSpeakIntroText) {
				// Queued ahead of any feature, and only on the first pass of the chain.
				speakIntroText();
			}

			boolean playedAnyEventMapFeatures = false;
			// Picks the first feature in cone order without a last-played date and starts only
			// that one; the rest wait for its completion.
			for(EventMapFeature eventMapFeature : m_eventMapFeaturesInKnowledgeCone) {
				if(eventMapFeature.getTellMeLastPlayedDate() == null) {
					CrcLogger.LOG_INFO(LOG_TAG, "speakAudioForNextEventMapFeature: tellMe last played date is NULL for event id " + eventMapFeature.getId());
					this.checkEventReportAndSpeakForEventMapFeature(eventMapFeature);

					playedAnyEventMapFeatures = true;
					break;
				} else {
					CrcLogger.LOG_INFO(LOG_TAG, "speakAudioForNextEventMapFeature: tellMe last played date is set for event id " + eventMapFeature.getId());
				}
			}

			// Sent when the cone is empty or every feature in it has played, even if the intro is
			// still being spoken.
			if(!playedAnyEventMapFeatures) {
				this.notifyClientOfNoSpeech();
			}
		}
	}

	private void checkEventReportAndSpeakForEventMapFeature(@NotNull EventMapFeature eventMapFeature) {
		// Claimed before any fetch, so triggers arriving while the report loads find the gate
		// closed.
		m_currentlyPlayingEventMapFeature = eventMapFeature;

		EventReport eventReport = eventMapFeature.getEventReport();
		if(eventReport == null) {
			// The new report is attached to the feature and fetched; its result comes back through
			// onFetchableUpdate or onFetchableFailure, matched against the playing feature's
			// report.
			eventReport = new EventReport(eventMapFeature.getId());
			eventMapFeature.setEventReport(eventReport);
			eventReport.addListener(this);
			eventReport.fetch(this);
		} else {
			// A report loaded on an earlier pass is reused without fetching.
			this.speakAudioForEventMapFeature(eventMapFeature, true);
		}
	}

	private void speakAudioForEventMapFeature(@NotNull EventMapFeature eventMapFeature, boolean shouldCheckPreview) {
		EventReport eventReport = eventMapFeature.getEventReport();

		// A feature must carry its report; a binder replay of a feature never fetched throws here.
		if(eventReport == null) {
			throw new IllegalArgumentException("Trying to announce event with id " + eventMapFeature.getId() + " without an event report");
		}

		if(shouldCheckPreview) {
			// The preview is queued before the feature so the listener hears it first.
			speakPreviewText();
		}

		// The client gets the display text as soon as speech is queued, not when it finishes.
		String displayString = TellMeStringHelper.getDisplayStringForEventMapFeatureAndReport(this, eventMapFeature, eventReport);
		this.notifyClientOfSpeech(displayString);

		String speechString = TellMeStringHelper.getSpeechStringForEventMapFeatureAndReport(this, eventMapFeature, eventReport);
		HashMap<String, String> params = new HashMap<String, String>(1);
		// The feature id becomes the utterance id, which onTextToSpeechComplete matches against
		// the playing feature.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, eventMapFeature.getId());

		// QUEUE_ADD appends, so intro, preview and feature play in the order queued.
		m_textToSpeech.speak(speechString, TextToSpeech.QUEUE_ADD, params);
	}

	private void speakIntroText() {
		if(m_shouldSpeakIntroText) {
			// Wording depends on whether the cone held any features at the moment the intro is
			// queued.
			String speechText = this.getString(m_eventMapFeaturesInKnowledgeCone.size() > 0 ? R.string.tellme_intro_with_events : R.string.tellme_intro_no_events);

			HashMap<String, String> params = new HashMap<String, String>(1);
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, SPEECH_INTRO_TEXT_ID);

			m_textToSpeech.speak(speechText, TextToSpeech.QUEUE_ADD, params);
			m_shouldSpeakIntroText = false;
		}
	}

	private void speakPreviewText() {
		Date now = new Date();
		long currentTimestamp = now.getTime();
		long previousTimestamp = m_lastTimeEventAnnounced.getTime();

		// Integer division truncates: a 30.9 s gap becomes 30, which is not above the threshold,
		// so no preview.
		long secondsElapsedSinceLastEventAnnounced = (currentTimestamp - previousTimestamp) / 1000;
		// On the chain path the intro was queued just before, so the flag is already false and the
		// time gap alone decides.
		if(secondsElapsedSinceLastEventAnnounced > TELLME_PREVIEW_TEXT_THRESHOLD_TIME && !m_shouldSpeakIntroText) {
			HashMap<String, String> params = new HashMap<String, String>(1);
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, SPEECH_PREVIEW_TEXT_ID);

			String speechText = this.getString(R.string.tellme_preview_new_events_text);
			m_textToSpeech.speak(speechText, TextToSpeech.QUEUE_ADD, params);
		}
	}

	private boolean shouldUpdateEventMapFeatures() {
		Date now = new Date();
		// No earlier fetch means fetch now; otherwise more than 60000 ms must have passed.
		return m_lastEventMapFeatureUpdateDate == null || (now.getTime() - m_lastEventMapFeatureUpdateDate.getTime() > EVENT_MAP_FEATURE_UPDATE_INTERVAL_MILLS);
	}

	private void updateEventMapFeatures() {
		if(shouldUpdateEventMapFeatures()) {
			// Called from onLocationChanged after the origin is set, so the origin holds the
			// latest fix.
			Location originLocation = m_knowledgeConeSector.getOriginLocation();

			double currentLat = originLocation.getLatitude();
			double currentLon = originLocation.getLongitude();

			// Meters divided by meters per degree gives degrees; if the helper returned 111000 at
			// this latitude, the delta would be 40233.6 / 111000 ≈ 0.362°.
			double delta_lat = EVENT_MAP_FEATURE_FETCH_BOUNDS_SIZE / GeoUtils.getLatitudinalMetersPerDegreeAtLatitude(currentLat);
			double delta_lng = EVENT_MAP_FEATURE_FETCH_BOUNDS_SIZE / GeoUtils.getLongitudinalMetersPerDegreeAtLatitude(currentLat);

			String[] eventClassificationStrings = this.getResources().getStringArray(R.array.tellme_event_classifications);

			EventMapFeatureCollection eventMapFeatureCollection = this.getEventMapFeatureCollection();
			EventMapFeatureCollection.FetchParamsBuilder builder = new EventMapFeatureCollection.FetchParamsBuilder()
					.setEventClassifications(Arrays.asList(eventClassificationStrings))
					.setSouthwest(currentLat - delta_lat, currentLon - delta_lng)
					.setNortheast(currentLat + delta_lat, currentLon + delta_lng)
					.setZoom(EVENT_MAP_FEATURE_FETCH_ZOOM);

			try {
				// Results arrive asynchronously through onFetchableUpdate or onFetchableFailure.
				eventMapFeatureCollection.fetch(builder.toJSON());
			} catch(JSONException e) {
				CrcLogger.LOG_ERROR(LOG_TAG, "Error building JSON for event map feature fetch\n" + e);
			}

			// Stamped even after a JSON error, so the next attempt still waits a full interval.
			m_lastEventMapFeatureUpdateDate = new Date();
		}
	}

	private void notifyClientOfSpeech(@NotNull String speechText) {
		if(m_resultClient != null) {
			Bundle bundle = new Bundle(1);
			bundle.putString(TELLME_TEXT_BUNDLE_KEY, speechText);

			// Result code 1 carries the text; code 0 with no bundle means nothing was spoken.
			m_resultClient.send(1, bundle);
		}
	}

	private void notifyClientOfNoSpeech() {
		if(m_resultClient != null) {
			m_resultClient.send(0, null);
		}
	}

	/**
	 * Checks if Google Play services is available.
	 * @return true if it is.
	 */
	private boolean areServicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Reuses an existing client and requests a connection either way.
	 */
	private void setUpLocationClient() {
		if(m_locationClient == null) {
			m_locationClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(m_gmsListener)
					.addOnConnectionFailedListener(m_gmsListener)
					.build();

		}

		m_locationClient.connect();
	}

	private void filterEventMapFeatures() {
		EventMapFeatureCollection eventMapFeatureCollection = this.getEventMapFeatureCollection();
		// The sector picks the contained features from every model in the collection.
		List<EventMapFeature> eventMapFeaturesInKnowledgeCone = m_knowledgeConeSector.getContainedEventMapFeatures(eventMapFeatureCollection.getAllModels());
		this.setEventMapFeaturesInKnowledgeCone(eventMapFeaturesInKnowledgeCone);
	}

	private void onTextToSpeechComplete(String utteranceId) {
		// Intro and preview completions must not clear the playing feature or advance the chain.
		if(utteranceId.equals(SPEECH_INTRO_TEXT_ID)) {
			return;
		}

		if(utteranceId.equals(SPEECH_PREVIEW_TEXT_ID)) {
			return;
		}

		// A replay through the binder ends under its own feature's id; the chain waits for the
		// playing feature's.
		if(m_currentlyPlayingEventMapFeature != null && !utteranceId.equals(m_currentlyPlayingEventMapFeature.getId())) {
			return;
		}

		// Stamping the date keeps the chain and hasUnreadEventReports from counting this feature
		// again.
		if(m_currentlyPlayingEventMapFeature != null) {
			m_currentlyPlayingEventMapFeature.setTellMeLastPlayedDate(new Date());
			CrcLogger.LOG_INFO(LOG_TAG, "Setting tellMe last played date for event id " + m_currentlyPlayingEventMapFeature.getId());

			if(!m_announcedEventMapFeatures.contains(m_currentlyPlayingEventMapFeature)) {
				m_announcedEventMapFeatures.add(m_currentlyPlayingEventMapFeature);
			}
		}

		// Clearing the gate before continuing is what lets the next unplayed feature start.
		m_currentlyPlayingEventMapFeature = null;
		m_lastTimeEventAnnounced = new Date();
		this.speakAudioForNextEventMapFeature();
	}

	/**
	 * Gives bound clients direct access to the service's lists and speech.
	 */
	public class TellMeServiceBinder extends Binder {

		@NotNull
		public List<EventMapFeature> getAnnouncedEventMapFeatures() {
			// The live list, so a client sees features appended as they complete.
			return m_announcedEventMapFeatures;
		}

		/**
		 * True when any feature in the current cone has not finished playing yet.
		 */
		public boolean hasUnreadEventReports() {
			for(EventMapFeature eventMapFeature : m_eventMapFeaturesInKnowledgeCone) {
				if(eventMapFeature.getTellMeLastPlayedDate() == null) {
					CrcLogger.LOG_INFO(LOG_TAG, "hasUnreadEventReports: tellMe last played date is NULL for event id " + eventMapFeature.getId());
					return true;
				} else {
					CrcLogger.LOG_INFO(LOG_TAG, "hasUnreadEventReports: tellMe last played date is set for event id " + eventMapFeature.getId());
				}
			}

			return false;
		}

		public void speakAudioForEventMapFeature(@NotNull EventMapFeature eventMapFeature) {
			// Replays without a preview; the utterance is queued after anything already speaking.
			TellMeSessionService.this.speakAudioForEventMapFeature(eventMapFeature, false);
		}
	}

	/**
	 * One object receives connection callbacks and location fixes.
	 */
	private class GMSListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
		@Override
		public void onConnected(@Nullable Bundle connectionHint) {
			try {
				if(m_locationClient != null) {
					// Fixes go to this listener at the request's interval; permission or looper
					// problems are caught below.
					LocationServices.FusedLocationApi.requestLocationUpdates(m_locationClient, m_locationRequest, this);
				} else {
					CrcLogger.LOG_ERROR(LOG_TAG, "Our location client is null in onConnected()");
				}
			} catch(SecurityException e) {
				CrcLogger.LOG_ERROR(LOG_TAG, "Unable to determine location as user has not granted permission");
			} catch(IllegalStateException e) {
				// Requesting updates can fail when the calling thread has not called Looper.prepare()
				CrcLogger.LOG_ERROR(LOG_TAG, "Thread has not called Looper.prepare()");
			}
		}

		@Override
		public void onConnectionSuspended(int result) {
			CrcLogger.LOG_WARNING(LOG_TAG, "Setting our location client to null as the connection has been suspended");

			// Clears the flag so onInit-style reconnect logic sees no connection in progress.
			m_isLocationClientInProgress = false;
		}

		@Override
		public void onConnectionFailed(@NotNull ConnectionResult connectionResult) {
			m_isLocationClientInProgress = false;
		}

		@Override
		public void onLocationChanged(@NotNull Location location) {
			// An older fix from the history gives the cone its direction of travel.
			Location compareToLocation = this.addLocationAndReturnBasis(location);

			m_knowledgeConeSector.setFirstCoordinate(new LatLng(compareToLocation.getLatitude(), compareToLocation.getLongitude()));
			m_knowledgeConeSector.setSecondCoordinate(new LatLng(location.getLatitude(), location.getLongitude()));
			// The cone points along the bearing from the basis fix to the current one.
			m_knowledgeConeSector.setDirectionWithCompassBearing(compareToLocation.bearingTo(location));
			m_knowledgeConeSector.setOriginLocation(location);

			// Every fix reaches every observer, any of which may call back into
			// onKnowledgeConeObserverConditionsTriggered.
			for(KnowledgeConeConditionObserver observer : m_conditionObservers) {
				observer.updateWithLocation(location);
			}

			if(m_knowledgeConeListener != null) {
				m_knowledgeConeListener.knowledgeConeChanged(m_knowledgeConeSector);
			}

			// Filters the already fetched features first, then possibly starts a fetch whose
			// results filter again later.
			TellMeSessionService.this.filterEventMapFeatures();
			TellMeSessionService.this.updateEventMapFeatures();
		}

		@NotNull
		private Location addLocationAndReturnBasis(@NotNull Location currentLocation) {
			final int PERIOD_OF_TIME_SECONDS = 601;
			Location locationToReturn = null;

			if(m_locationsSet.size() != 0) {
				Location latestPriorLocation = m_locationsSet.get(m_locationsSet.size() - 1);
				// A fix within 0.5 m replaces the last entry, so standing still does not grow the
				// list and the entry keeps the newest time.
				if(currentLocation.distanceTo(latestPriorLocation) <= 0.5) {
					m_locationsSet.set(m_locationsSet.size() - 1, currentLocation);
				} else {
					m_locationsSet.add(currentLocation);
				}

				long currentLocationTime = currentLocation.getTime();
				Iterator<Location> locationIterator = m_locationsSet.iterator();
				while(locationIterator.hasNext()) {
					Location currentOldestLocation = locationIterator.next();
					long individualLocationTime = currentOldestLocation.getTime();

					// Stops at the first recent fix, relying on fixes being stored in arrival
					// order.
					if(currentLocationTime - individualLocationTime <= PERIOD_OF_TIME_SECONDS * 1000) {
						break;
					}

					locationToReturn = currentOldestLocation;
					locationIterator.remove();
				}

				// Nothing was dropped, so the oldest retained fix is the basis; it can be the
				// current fix itself.
				if(locationToReturn == null) {
					locationToReturn = m_locationsSet.get(0);
				}
			} else {
				// With no history the basis is the current fix, so both cone coordinates are the
				// same point.
				m_locationsSet.add(currentLocation);
				locationToReturn = currentLocation;
			}

			return locationToReturn;
		}
	}

	private class  TellMeUtteranceProgressListener extends UtteranceProgressListener {
		@Override
		public void onStart(String utteranceId) {}

		// The engine calls back on its own thread. Both callbacks are posted to the main thread,
		// where the location, observer and fetch callbacks also change the playing feature and
		// the lists.
		@Override
		public void onDone(final String utteranceId) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					TellMeSessionService.this.onTextToSpeechComplete(utteranceId);
				}
			});
		}

		@Override
		public void onError(final String utteranceId) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The last-played date stays unset, so this feature is picked again the next
					// time the chain runs. A replay's error leaves the playing feature alone.
					if(m_currentlyPlayingEventMapFeature != null && utteranceId.equals(m_currentlyPlayingEventMapFeature.getId())) {
						m_currentlyPlayingEventMapFeature = null;
					}
				}
			});
		}
	}

	private class TellMeTextToSpeechInitListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(int status) {
			// Slower than the engine's normal rate of 1.0.
			m_textToSpeech.setSpeechRate(0.85f);
			// Without this listener no completion callbacks arrive and the chain never advances
			// past its first feature.
			m_textToSpeech.setOnUtteranceProgressListener(new TellMeUtteranceProgressListener());

			// Connect location client
			TellMeSessionService.this.setUpLocationClient();
			assert(m_locationClient != null);
			// setUpLocationClient has already requested a connection; this may request it again
			// and marks the connection as in progress.
			if(!m_isLocationClientInProgress || !m_locationClient.isConnected() || !m_locationClient.isConnecting()) {
				m_isLocationClientInProgress = true;
				m_locationClient.connect();
			}
		}
	}
}
