/*
 * Keeps a signed-in user's saved trips and the travel-mode configuration, and runs the network
 * calls that change them. Trips are loaded through a UserTripCollection, which reports back
 * through onFetchableUpdate. Saves, deletes and alert-schedule changes go to the accounts service
 * as JSON requests built from the base URL, the account id and the auth token id. Route lookups go
 * to the Google Directions API. These direct requests each run on one single-thread executor and
 * end by notifying observers through a Handler made on the calling thread, so that thread needs a
 * Looper. Travel modes are read once from an XML resource and decide the default mode, destination
 * limits and icons.
 */
package crc.usertripskit;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.NetworkingHelper;
import crc.publicaccountskit.models.PublicAccount;
import crc.publicaccountskit.models.PublicAccountsAuthToken;
import crc.usertripskit.collections.UserTripCollection;
import crc.usertripskit.models.AlertSchedule;
import crc.usertripskit.models.UserTrip;
import crc.usertripskit.models.UserTripTravelMode;
import crc.usertripskit.models.Waypoint;
import crc.usertripskit.models.json.GoogleUserTrip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Observers are notified after each request so screens can redraw, while the
 * OnUserTripActionListener handed to each call receives the result of that one action.
 */
public class UserTripsController extends Observable implements Parcelable, Fetchable.FetchableListener {

    /**
     * Receives the outcome of one action; tripId is NO_TRIP_ID for a trips fetch, and errorMessage
     * comes from the response wrapper, the collection or a local count check.
     */
    public interface OnUserTripActionListener {
        void onUserTripActionComplete(@NotNull UserTripsControllerAction action,
                                      boolean success, int tripId, @NotNull String errorMessage);
    }

    private static final String LOG_TAG = "UserTrips";
    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; both sides must use the same
     * key or the restored field comes back empty or null.
     */
    private static final String USER_TRIPS_CONTROLLER_USER_TRIPS_KEY = "userTrips";
    private static final String USER_TRIPS_CONTROLLER_LOADING_FLAG_KEY = "loadingFlag";
    private static final String USER_TRIPS_CONTROLLER_BASE_URL_KEY = "baseURL";
    private static final String USER_TRIPS_CONTROLLER_TRAVEL_MODES_KEY = "travelModes";

    /**
     * Tells a listener which operation finished: UPDATE_TRIP_TGWEB is the save to the accounts
     * service and UPDATE_TRIP_GOOGLE the Directions route lookup.
     */
    public enum UserTripsControllerAction {
        RETRIEVE_TRIPS,
        UPDATE_TRIP_TGWEB,
        UPDATE_TRIP_GOOGLE,
        DELETE_TRIP,
        SCHEDULE_ALERTS,
        TURN_ALERTS_OFF
    }

    /**
     * Integer request codes read through getValue; they run from 1 to 20 with no repeats, so a
     * returned code maps back to exactly one constant.
     */
    public enum UserTripActivityRequestCode {
        LOGIN_TO_YOUR511_ACTIVITY(1),
        EDIT_USER_TRIP_ACTIVITY(2),
        ADD_FAVORITE_ACTIVITY(3),
        EVENTS_ALONG_ROUTE_ACTIVITY(4),
        EDIT_TRIP_VIA_WAYPOINTS(5),
        EDIT_WAYPOINT(6),
        EDIT_TRIP_VIA_MAP(7),
        PREVIEW_TRIP(8),
        USER_TRIP_SAVED(9),
        VIEW_TRIP_DETAILS(10),
        EDIT_TRIP(11),
        SCHEDULE_ALERTS(12),
        TURN_OFF_ALERTS(13),
        DELETE_TRIP(14),
        ALERTS_UPDATED(15),
        SET_DEPARTURE_TIME(16),
        DELETE_WAYPOINT(17),
        YOUR511_CLOSE_ACTIVITY(18),
        ALERT_START_TIME(19),
        ALERT_END_TIME(20);

        // ----- Member Data -----
        private int m_value;

        // ----- Constructor -----
        UserTripActivityRequestCode(int value) {
            m_value = value;
        }

        // ----- Public Methods -----
        public int getValue() {
            return m_value;
        }
    }

    /**
     * A trip id of 0 marks a trip the server has not stored yet, so saveUserTrip POSTs it rather
     * than PUTting; fetch results also report it because no single trip is involved.
     */
    public static final int NO_TRIP_ID = 0;

    /**
     * Upper bound on the whole waypoint list, origin and destination included, checked before a
     * Directions request and in areWaypointsValid.
     */
    public static final int MAX_GOOGLE_WAYPOINTS = 23;
    public static final int NEW_WAYPOINT_POSITION = -1;

    /**
     * Rebuilds a controller through the private Parcel constructor; the new object gets its own
     * executor and starts with no fetch listener.
     */
    public static final Parcelable.Creator<UserTripsController> CREATOR =
            new Parcelable.Creator<UserTripsController>() {
        public UserTripsController createFromParcel(@NotNull Parcel in) {
            return new UserTripsController(in);
        }

        public UserTripsController[] newArray(int size) {
            return new UserTripsController[size];
        }
    };

    /**
     * Set by fetchUserTrips and cleared by onFetchableUpdate; while it is true, further fetch
     * calls are ignored.
     */
    private boolean m_loadingUserTrips;
    /**
     * Listener of the current trips fetch only; every other action takes its listener as a
     * parameter and does not touch this field.
     */
    @Nullable
    private OnUserTripActionListener m_listener;
    /**
     * Accounts endpoint root; the public constructor appends /accounts to the given base, and
     * every trip and alert URL below is built on it.
     */
    @NotNull
    private String m_baseURL = "";
    /**
     * Local copy of the user's trips; saveUserTrip and deleteUserTrip change it only inside
     * Handler posts, on the thread that made the call.
     */
    @NotNull
    private UserTripCollection m_userTrips;

    /**
     * Travel modes in the order they appear in the XML, replaced as a whole by the list restored
     * from a parcel.
     */
    @NotNull ArrayList<UserTripTravelMode> m_travelModes = new ArrayList<>();

    /**
     * One worker thread, so queued requests run one at a time in the order they were submitted.
     */
    @NotNull
    protected final ExecutorService m_executorService = Executors.newSingleThreadExecutor();

    /**
     * The parser is read to the end here; a malformed or unreadable file makes buildTravelModes
     * throw RuntimeException, so no controller is created.
     */
    public UserTripsController(@NotNull XmlResourceParser travelModeConfiguration,
                               @NotNull String baseURL) {
        m_loadingUserTrips = false;
        m_baseURL = baseURL + "/accounts";
        m_userTrips = new UserTripCollection(m_baseURL);
        buildTravelModes(travelModeConfiguration);
    }

    /**
     * Restores the trip collection, the base URL and the travel modes, read from the keys that
     * writeToParcel uses. The loading flag starts cleared, since no fetch survives parcelling. The
     * class loader is passed so the bundle can recreate the parcelables.
     */
    private UserTripsController(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(UserTripsController.class.getClassLoader());
        m_userTrips = bundle.getParcelable(USER_TRIPS_CONTROLLER_USER_TRIPS_KEY);
        m_baseURL = bundle.getString(USER_TRIPS_CONTROLLER_BASE_URL_KEY, "");
        m_travelModes = bundle.getParcelableArrayList(USER_TRIPS_CONTROLLER_TRAVEL_MODES_KEY);
        m_loadingUserTrips = false;
    }

    /**
     * Casts the collection's model list to ArrayList; no copy is made, so the caller sees the
     * collection's own list.
     */
    public @NotNull ArrayList<UserTrip> getUserTrips() {
        return (ArrayList<UserTrip>) m_userTrips.getAllModels();
    }

    /**
     * Linear scan that returns the first trip with a matching id, or null when none matches.
     */
    public @Nullable UserTrip findTripById(int tripId) {
        UserTrip userTrip = null;
        for (UserTrip trip : m_userTrips.getAllModels()) {
            if (trip.getTripId() == tripId) {
                userTrip = trip;
                break;
            }
        }
        return userTrip;
    }

    /**
     * Builds an unsaved trip whose ordinal follows the last trip held: if the last has ordinal 4
     * the new one gets 5, and with no trips it gets 1. Its travel mode is the default mode's
     * Google name. The trip is not added to the collection; saveUserTrip does that once the server
     * accepts it.
     */
    public @NotNull UserTrip newUserTrip() {
        int lastOrdinal = 0;
        if (m_userTrips.getAllModels().size() > 0) {
            UserTrip lastTrip = m_userTrips.getAllModels().get(m_userTrips.getAllModels().size() - 1);
            lastOrdinal = lastTrip.getUserOrdinal();
        }
        lastOrdinal++;

        // Set default travel mode based on configuration
        UserTrip newTrip = new UserTrip(defaultTravelMode().getGoogleName());
        newTrip.setUserOrdinal(lastOrdinal);
        return newTrip;
    }

    public void fetchUserTrips(@NotNull PublicAccount publicAccount,
                               @NotNull OnUserTripActionListener listener,
                               @NotNull Context context) {
        // A call made while a fetch is running does nothing at all, not even replacing the
        // listener, so only the first caller hears the result.
        if (!m_loadingUserTrips) {
            CrcLogger.LOG_INFO(LOG_TAG, "Loading user trips for public account "
                    + publicAccount.getId());
            m_loadingUserTrips = true;
            // Removing before adding keeps the controller registered only once across repeated
            // fetches.
            m_userTrips.removeListener(this);
            m_userTrips.addListener(this);
            // Old trips are dropped before the request goes out, so callers do not see stale trips
            // while the load runs.
            m_userTrips.clearUserTrips();
            m_listener = listener;
            m_userTrips.fetch(publicAccount, context);
        }
    }

    /**
     * Clears the loading flag before the type check, so any update ends the current load; success
     * and message are read from the collection, not from data.
     */
    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data) {
        m_loadingUserTrips = false;
        if (fetchable instanceof UserTripCollection) {
            UserTripCollection collection = (UserTripCollection) fetchable;
            if (m_listener != null) {
                boolean success = collection.didFetchSucceed();
                String errorMessage = collection.getErrorMessage();
                m_listener.onUserTripActionComplete(UserTripsControllerAction.RETRIEVE_TRIPS,
                        success, NO_TRIP_ID, errorMessage);
            }
        }
    }

    /**
     * Only logs the error code; no listener is called and no state is changed here.
     */
    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {
        if (fetchable instanceof UserTripCollection) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of user trips collection failed. "
                    + "Error code is " + errorCode);
        }
    }

    /**
     * Asks the Directions API for a route through the waypoints and, on success, writes it into
     * userTrip. Count checks answer at once on the calling thread. After the request, the listener
     * is called from the worker thread, while observers are notified through the Handler on the
     * calling thread.
     */
    public void updateUserTripUsingWaypoints(@NotNull final UserTrip userTrip,
                                             @NotNull final ArrayList<Waypoint> waypoints,
                                             @Nullable final Date departureTime,
                                             @NotNull final OnUserTripActionListener listener,
                                             @NotNull final Context context) {
        final int tripId = userTrip.getTripId();

        // Both count checks report without sending a request: 24 waypoints fail the first check,
        // and 0 or 1 waypoint fail the second.
        if (waypoints.size() > MAX_GOOGLE_WAYPOINTS) {
            listener.onUserTripActionComplete(UserTripsControllerAction.UPDATE_TRIP_GOOGLE,
                    false, tripId, "Maximum number of waypoints exceeded");
        } else if (waypoints.size() < 2) {
            listener.onUserTripActionComplete(UserTripsControllerAction.UPDATE_TRIP_GOOGLE,
                    false, tripId, "A trip must have at least 2 destinations");
        } else {
            // Made on the calling thread so the later post runs there; Handler() needs this thread
            // to have a Looper.
            final Handler handler = new Handler();
            JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
            final ObjectNode queryParams = nodeFactory.objectNode();

            // Add origin param
            String origin = waypoints.get(0).getCoordinate().latitude + ","
                    + waypoints.get(0).getCoordinate().longitude;
            // Origin is the first waypoint and destination the last, each written as
            // latitude,longitude.
            queryParams.put("origin", origin);

            // Add destination param
            String destination = waypoints.get(waypoints.size() - 1).getCoordinate().latitude + ","
                    + waypoints.get(waypoints.size() - 1).getCoordinate().longitude;
            queryParams.put("destination", destination);

            // Add waypoints param
            String waypointsString = "";
            // Only the inner waypoints are joined, with a pipe between them. For A, B, C, D the
            // loop runs for i = 1 and 2, and the pipe is added only at i = 1 (3 < 4), giving B,C.
            for (int i = 1; i + 1 < waypoints.size(); i++) {
                Waypoint currentWaypoint = waypoints.get(i);
                waypointsString += currentWaypoint.getCoordinate().latitude + ","
                        + currentWaypoint.getCoordinate().longitude;
                if (i + 2 < waypoints.size()) {
                    waypointsString += "|";
                }
            }

            // With exactly two waypoints the loop adds nothing, and the parameter is left out.
            if (waypointsString.length() > 0) {
                queryParams.put("waypoints", waypointsString);
            }

            // Add mode param
            String lowercaseTravelMode = userTrip.getTravelMode().toLowerCase(Locale.US);
            // Lower-cased with Locale.US so the case mapping does not depend on the device locale.
            queryParams.put("mode", lowercaseTravelMode);

            // Disable alternative routes
            queryParams.put("alternatives", false);

            // Add departure time for future trips
            if (departureTime != null) {
                // Date.getTime is in milliseconds; integer division by 1000 gives whole seconds,
                // so 90,500 ms becomes 90.
                long secondsSince1970 = departureTime.getTime() / 1000;
                queryParams.put("departure_time", secondsSince1970);
            }

            // Run the request on a worker thread
            m_executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The Google host comes from a string resource, and the reply body is mapped
                    // to GoogleUserTrip.
                    ApiResponseWrapper jsonResponse =
                            NetworkingHelper.jsonGETRequest(context.getString(crc.carsapp.R.string.google_apis_base) + "/maps/api/directions/json",
                                    queryParams, null, GoogleUserTrip.class);

                    // If the request was successful
                    if (jsonResponse.wasRequestSuccessful()) {
                        Object responseObject = jsonResponse.getFirstInstance();
                        if (responseObject != null && responseObject instanceof GoogleUserTrip) {
                            GoogleUserTrip googleResponse = (GoogleUserTrip) responseObject;

                            // Success is checked twice: first the HTTP wrapper, then the status
                            // inside Google's reply; a failed status yields a user-facing message
                            // from GoogleUserTrip.
                            if (googleResponse.wasRequestSuccessful()) {
                                userTrip.updateWithGoogleDirectionsResult(googleResponse, waypoints, context);

                                // The flag passed here is the wrapper's own result, which is
                                // always true on this branch.
                                listener.onUserTripActionComplete(UserTripsControllerAction.UPDATE_TRIP_GOOGLE,
                                        jsonResponse.wasRequestSuccessful(), userTrip.getTripId(),
                                        jsonResponse.getErrorMessage());
                            } else {
                                String googleError = googleResponse.userErrorMessageForGoogleResult();
                                listener.onUserTripActionComplete(UserTripsControllerAction.UPDATE_TRIP_GOOGLE,
                                        false, userTrip.getTripId(), googleError);
                            }
                        } else {
                            // Reached when the body is empty or is not a GoogleUserTrip; the trip
                            // is left unchanged.
                            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast google response to a GoogleUserTrip");
                            listener.onUserTripActionComplete(UserTripsControllerAction.UPDATE_TRIP_GOOGLE,
                                    false, tripId, "No results.");
                        }
                    } else {
                        // The request was not successful
                        listener.onUserTripActionComplete(UserTripsControllerAction.UPDATE_TRIP_GOOGLE,
                                false, userTrip.getTripId(), jsonResponse.getErrorMessage());
                    }

                    // Posted after the listener call on every path, so observers run after the
                    // listener has already been told.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates or updates the trip on the accounts service. A trip with NO_TRIP_ID is POSTed to
     * .../trips; any other trip is PUT to .../trips/<id>. With account 7, trip 12 and token 3, the
     * URL ends /accounts/7/trips/12?authTokenId=3&embed=alertSchedule.
     */
    public void saveUserTrip(@NotNull final UserTrip userTrip,
                             @NotNull final PublicAccount publicAccount,
                             @NotNull final OnUserTripActionListener listener) {
        final int accountId = publicAccount.getId();
        final int tripId = userTrip.getTripId();
        final boolean isNew = (tripId == NO_TRIP_ID);

        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();

        String urlString = m_baseURL + "/" + accountId + "/trips";
        if (!isNew) {
            urlString += "/" + tripId;
        }
        urlString += "?authTokenId=" + authToken.getId();

        // Add embed parameters
        urlString += "&embed=alertSchedule";

        final String finalUrlString = urlString;
        // As above: the calling thread must have a Looper. The collection is updated, the listener
        // called and observers notified on the calling thread.
        final Handler handler = new Handler();

        // Run the request on a worker thread
        m_executorService.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponseWrapper jsonResponse;
                // isNew was fixed before queuing, and the trip itself is the request body; the
                // reply is read back as a UserTrip.
                if (isNew) {
                    jsonResponse = NetworkingHelper.jsonPOSTRequest(finalUrlString, userTrip, UserTrip.class);
                } else {
                    jsonResponse = NetworkingHelper.jsonPUTRequest(finalUrlString, userTrip, UserTrip.class);
                }

                // The list shown by the trips screen changes on the main thread only
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the request was successful
                        if (jsonResponse.wasRequestSuccessful()) {
                            // POST - add the model to the local collection
                            if (isNew) {
                                // Only the server's id is taken from the reply; the caller's own
                                // trip object is what goes into the collection.
                                Object responseObject = jsonResponse.getFirstInstance();
                                if (null != responseObject && responseObject instanceof UserTrip) {
                                    UserTrip response = (UserTrip) responseObject;
                                    int tripId = response.getTripId();
                                    userTrip.setTripId(tripId);
                                    ArrayList<UserTrip> trips = (ArrayList<UserTrip>) m_userTrips.getAllModels();
                                    // The ordinal is reset from the trip that is last at this
                                    // moment: a last ordinal of 5 gives 6. With an empty
                                    // collection, the ordinal set earlier is kept.
                                    if (trips.size() > 0) {
                                        int ordinal = trips.get(trips.size() - 1).getUserOrdinal();
                                        userTrip.setUserOrdinal(ordinal + 1);
                                    }
                                }
                                // Added even when the reply held no UserTrip, in which case the
                                // trip keeps NO_TRIP_ID.
                                m_userTrips.addUserTripToCollection(userTrip);
                            // PUT - swap the old model for the new one
                            } else {
                                // Looks the stored trip up by id; replaceTripInCollection receives
                                // null when no trip with that id is held.
                                UserTrip oldTrip = findTripById(userTrip.getTripId());
                                m_userTrips.replaceTripInCollection(oldTrip, userTrip);
                            }
                        }

                        // Reads the id after the POST branch, so a new trip's callback carries the
                        // id the server assigned.
                        listener.onUserTripActionComplete(UserTripsControllerAction.UPDATE_TRIP_TGWEB,
                                jsonResponse.wasRequestSuccessful(), userTrip.getTripId(),
                                jsonResponse.getErrorMessage());

                        setChanged();
                        notifyObservers();
                    }
                });
            }
        });
    }

    /**
     * Sends DELETE to .../trips/<id> and, on success, drops the trip from the local collection on
     * the Handler thread.
     */
    public void deleteUserTrip(@NotNull final UserTrip userTrip, @NotNull PublicAccount publicAccount,
                               @NotNull final OnUserTripActionListener listener) {
        final int accountId = publicAccount.getId();
        final int tripId = userTrip.getTripId();

        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
        final String urlString = m_baseURL + "/" + accountId + "/trips/" + tripId
                + "?authTokenId=" + authToken.getId();

        final Handler handler = new Handler();

        // Run the request on a worker thread
        m_executorService.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponseWrapper jsonResponse =
                        NetworkingHelper.jsonDELETERequest(urlString, UserTrip.class);

                // The list shown by the trips screen changes on the main thread only
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int tripId = userTrip.getTripId(); // save this for the callback

                        // If the request was successful remove it from the local user trips collection
                        if (jsonResponse.wasRequestSuccessful()) {
                            // A failed local removal is only logged; the listener still reports
                            // the server's result.
                            boolean result = m_userTrips.removeUserTripFromCollection(userTrip);
                            if (!result) {
                                CrcLogger.LOG_ERROR(LOG_TAG, "Unable to remove trip " + tripId
                                        + " from local collection");
                            }
                        }

                        listener.onUserTripActionComplete(UserTripsControllerAction.DELETE_TRIP,
                                jsonResponse.wasRequestSuccessful(), tripId, jsonResponse.getErrorMessage());

                        setChanged();
                        notifyObservers();
                    }
                });
            }
        });
    }

    /**
     * Creates or updates the trip's alert schedule. An alert id of 0 means new and is POSTed to
     * .../trips/<trip>/alertSchedules; any other id is PUT to .../alertSchedules/<id>. For
     * example, trip 12 with alert 0 POSTs to .../trips/12/alertSchedules?authTokenId=<token>.
     */
    public void updateTripAlertSchedule(@NotNull final AlertSchedule alertSchedule,
                                        @NotNull final UserTrip userTrip,
                                        @NotNull PublicAccount publicAccount,
                                        @NotNull final OnUserTripActionListener listener) {
        int accountId = publicAccount.getId();
        int tripId = userTrip.getTripId();

        String urlString = m_baseURL + "/" + accountId + "/trips/" + tripId
                + "/alertSchedules";

        final int alertScheduleId = alertSchedule.getAlertId();
        if (0 != alertScheduleId) {
            urlString += "/" + alertScheduleId;
        }

        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
        urlString += "?authTokenId=" + authToken.getId();

        final Handler handler = new Handler();
        final String fullUrlString = urlString;

        // Run the request on a worker thread
        m_executorService.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponseWrapper jsonResponse;
                if (alertScheduleId == 0) { // POST
                    jsonResponse = NetworkingHelper.jsonPOSTRequest(fullUrlString, alertSchedule,
                            AlertSchedule.class);
                } else {
                    jsonResponse = NetworkingHelper.jsonPUTRequest(fullUrlString, alertSchedule,
                            AlertSchedule.class);
                }

                // On success the server's id is copied onto the caller's schedule, which is then
                // attached to the trip. This and the listener call run on the worker thread,
                // unlike in saveUserTrip and deleteUserTrip, which post them to the Handler.
                if (jsonResponse.wasRequestSuccessful()) {
                    Object responseObject = jsonResponse.getFirstInstance();
                    if (null != responseObject && responseObject instanceof AlertSchedule) {
                        AlertSchedule response = (AlertSchedule) responseObject;
                        alertSchedule.setAlertId(response.getAlertId());
                        userTrip.setTripAlertSchedule(alertSchedule);
                    }
                }

                listener.onUserTripActionComplete(UserTripsControllerAction.SCHEDULE_ALERTS,
                        jsonResponse.wasRequestSuccessful(), userTrip.getTripId(),
                        jsonResponse.getErrorMessage());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setChanged();
                        notifyObservers();
                    }
                });
            }
        });
    }

    /**
     * Deletes the schedule identified by its alert id and, on success, detaches it from the trip.
     */
    public void deleteTripAlertSchedule(@NotNull final AlertSchedule alertSchedule,
                                        @NotNull final UserTrip userTrip,
                                        @NotNull PublicAccount publicAccount,
                                        @NotNull final OnUserTripActionListener listener) {
        int accountId = publicAccount.getId();
        int tripId = userTrip.getTripId();
        int alertScheduleId = alertSchedule.getAlertId();

        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
        final String urlString = m_baseURL + "/" + accountId + "/trips/" + tripId
                + "/alertSchedules/" + alertScheduleId + "?authTokenId=" + authToken.getId();

        final Handler handler = new Handler();

        // Run the request on a worker thread
        m_executorService.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponseWrapper jsonResponse =
                        NetworkingHelper.jsonDELETERequest(urlString, AlertSchedule.class);

                // The trip change and the listener call happen on the worker thread; only the
                // observer notification is posted.
                if (jsonResponse.wasRequestSuccessful()) {
                    userTrip.setTripAlertSchedule(null);
                }
                listener.onUserTripActionComplete(UserTripsControllerAction.TURN_ALERTS_OFF,
                        jsonResponse.wasRequestSuccessful(), userTrip.getTripId(),
                        jsonResponse.getErrorMessage());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setChanged();
                        notifyObservers();
                    }
                });
            }
        });
    }

    /**
     * Prefers the computed route's bounds. Without legs it frames the waypoints, which needs at
     * least two, so 0 or 1 waypoints give null. Waypoints at (1,2) and (3,0) give a box from (1,0)
     * to (3,2).
     */
    public @Nullable LatLngBounds boundsForUserTripOrWaypoints(@NotNull UserTrip userTrip,
                                                               @Nullable ArrayList<Waypoint> waypoints) {
        LatLngBounds bounds;
        if (userTrip.getTripLegs() == null || userTrip.getTripLegs().size() <= 0) {
            if (waypoints == null || waypoints.size() == 0) {
                bounds = null;
            } else {
                if (waypoints.size() == 1) {
                   bounds = null;
                } else {
                    LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                    for (Waypoint waypoint : waypoints) {
                        LatLng coordinate = waypoint.getCoordinate();
                        latLngBoundsBuilder.include(coordinate);
                    }
                    bounds = latLngBoundsBuilder.build();
                }
            }
        } else {
            bounds = userTrip.getTripBounds();
        }
        return bounds;
    }

    /**
     * Empties every route field so a trip being re-routed shows no stale distance, duration,
     * bounds or path; with no legs left, boundsForUserTripOrWaypoints falls back to the waypoints.
     */
    public void clearRouteOnUserTrip(@NotNull UserTrip userTrip) {
        // Clear previous route information
        userTrip.setTripLegs(new ArrayList<>(0));
        userTrip.setDistanceMeters(0);
        userTrip.setDurationSeconds(0);
        userTrip.setLocalizedDistance("");
        userTrip.setLocalizedDuration("");
        userTrip.setBounds(null);
        userTrip.clearPath();
    }

    /**
     * Collects every problem instead of stopping at the first, joined by newlines, and returns
     * null when there are none. Needs at least one waypoint, since get(0) throws on an empty list;
     * a single waypoint is both first and last, so it always gets the start and end error.
     */
    public @Nullable String areWaypointsValid(@NotNull ArrayList<Waypoint> waypoints,
                                              @NotNull Context context) {
        String errors = null;

        // You can have no more than 23 destinations for a user trip.
        if (waypoints.size() > MAX_GOOGLE_WAYPOINTS) {
            // The limit is formatted into the localized message, so the text always shows 23.
            errors = String.format(context.getResources().getString(
                            R.string.your511_validate_waypoints_max_waypoints_exceeded),
                            MAX_GOOGLE_WAYPOINTS);
        }
        // You may not have the same starting and ending destinations
        Waypoint firstWaypoint = waypoints.get(0);
        Waypoint lastWaypoint = waypoints.get(waypoints.size()-1);
        if (areWaypointsSame(firstWaypoint, lastWaypoint)) {
            String sameStartEnd = context.getResources().getString(
                    R.string.your511_validate_waypoints_start_and_end_different);
            if (errors != null) {
                errors += "\n" + sameStartEnd;
            } else {
                errors = sameStartEnd;
            }
        }
        // You may not have two locations in a row the same (within .00001 degrees)
        if (waypoints.size() > 2) {
            // Runs only for three or more waypoints; with two, a matching pair already gave the
            // start and end error. Labels come from letterForWaypoint for positions i and i + 1.
            for (int i = 0; i < waypoints.size() - 1; i++) {
                Waypoint waypoint1 = waypoints.get(i);
                Waypoint waypoint2 = waypoints.get(i + 1);
                if (areWaypointsSame(waypoint1, waypoint2)) {
                    String letter1 = UserTripViewHelper.letterForWaypoint(i);
                    String letter2 = UserTripViewHelper.letterForWaypoint(i + 1);
                    String duplicate = String.format(context.getResources().getString(
                            R.string.your511_validate_waypoints_adjacent_destinations_error),
                            letter1, letter2);
                    if (null != errors) {
                        errors += "\n" + duplicate;
                    } else {
                        errors = duplicate;
                    }
                }
            }
        }

        return errors;
    }

    public boolean areWaypointsSame(@NotNull Waypoint firstWaypoint, @NotNull Waypoint secondWaypoint) {
        // Compares the magnitudes of latitude and longitude, each within 0.00001 degrees
        // inclusive: latitudes 45.000004 and 45.000012 differ by 0.000008 and count as the same.
        double tolerance = .00001;
        double diffLat = Math.abs(firstWaypoint.getCoordinate().latitude) -
                Math.abs(secondWaypoint.getCoordinate().latitude);
        double diffLon = Math.abs(firstWaypoint.getCoordinate().longitude) -
                Math.abs(secondWaypoint.getCoordinate().longitude);
        boolean isSame =  (Math.abs(diffLat) <= tolerance && Math.abs(diffLon) <= tolerance);
        return isSame;
    }

    public boolean canAddWaypointToUserTrip(@NotNull ArrayList<Waypoint> waypoints,
                                            @NotNull String travelMode) {
        boolean canAdd = true;
        UserTripTravelMode userTripTravelMode = findTravelMode(travelMode);
        // False once the list has reached the mode's maxDestinations: with a limit of 8, eight
        // waypoints already block another.
        if (waypoints.size() >= userTripTravelMode.getMaxDestinations()) {
            canAdd = false;
        }
        return canAdd;
    }

    public boolean multiModal() {
        boolean multiModal = false;
        int modes = 0;
        // True only when more than one configured mode is enabled; disabled modes do not count.
        for (UserTripTravelMode travelMode : m_travelModes) {
            if (travelMode.isEnabled()) {
                modes++;
            }
        }
        if (modes > 1) {
            multiModal = true;
        }
        return multiModal;
    }

    public @NotNull UserTripTravelMode defaultTravelMode() {
        UserTripTravelMode defaultMode = null;
        // The loop does not stop at a match, so if several modes are marked default, the last in
        // XML order wins.
        for (UserTripTravelMode mode : m_travelModes) {
            if (mode.isDefault()) {
                defaultMode = mode;
            }
        }
        // This should never happen but let's protect against it anyway...
        if (null == defaultMode) {
            // Falls back to the first configured mode; an empty mode list makes get(0) throw.
            CrcLogger.LOG_ERROR(LOG_TAG,"UserTripTravel modes has no default value in configuration!");
            defaultMode = m_travelModes.get(0);
        }
        return defaultMode;
    }

    public boolean doesGoogleTravelModeRequireDepartureTime(@NotNull String travelMode) {
        UserTripTravelMode mode = findTravelMode(travelMode);
        return mode.requiresDepartureTime();
    }

    public boolean isGoogleTravelModeEnabled(@NotNull String travelMode) {
        UserTripTravelMode mode = findTravelMode(travelMode);
        return mode.isEnabled();
    }

    public @NotNull UserTripTravelMode findTravelMode(@NotNull String travelMode) {
        UserTripTravelMode mode = null;
        // Exact, case-sensitive match on the Google name; the last match wins.
        for (UserTripTravelMode userTripTravelMode : m_travelModes) {
            if (userTripTravelMode.getGoogleName().equals(travelMode)) {
                mode = userTripTravelMode;
            }
        }
        // An unknown name gets a new empty mode instead of null, so callers such as
        // canAddWaypointToUserTrip and isGoogleTravelModeEnabled can dereference the result.
        if (mode == null) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to find travel mode with name " + travelMode);
            mode = new UserTripTravelMode(); // return empty object rather than null
        }
        return mode;
    }

    public @NotNull String displayNameForGoogleTravelMode(@NotNull String googleMode) {
        UserTripTravelMode mode = findTravelMode(googleMode);
        return mode.getDisplayName();
    }

    public int getResourceIconIdForTravelMode(@NotNull String travelModeString) {
        // Returns 0 when no mode has this Google name; as in findTravelMode, the last match wins.
        int travelModeResource = 0; // default value (no resource)
        for (UserTripTravelMode travelMode : m_travelModes) {
            if (travelModeString.equals(travelMode.getGoogleName())) {
                travelModeResource = travelMode.getIconResource();
            }
        }
        return travelModeResource;
    }

    public @Nullable String canSwitchToTravelMode(@NotNull String travelMode, @NotNull ArrayList<Waypoint> waypointsForUserTrip,
                                                  @NotNull Context context) {
        String errorMessage = null;

        int numberOfWaypoints = waypointsForUserTrip.size();
        UserTripTravelMode userTripTravelMode = findTravelMode(travelMode);
        // Returns null when the count fits the mode's maxDestinations; otherwise it returns a
        // message formatted with the display name of the TRANSIT mode. With a limit of 2 and 3
        // waypoints, the message is returned.
        if (numberOfWaypoints > userTripTravelMode.getMaxDestinations()) {
            String transit = displayNameForGoogleTravelMode("TRANSIT");
            errorMessage = String.format(context.getResources().getString(
                    R.string.your511_switch_to_transit_mode_not_allowed_error), transit);
        }
         return errorMessage;
    }

    /**
     * Build the travel mode models from the XML travel mode configuration file.
     * @param parser An instance of {@code XmlResourceParser} set to the travel mode config file.
     */
    private void buildTravelModes(@NotNull XmlResourceParser parser) {
        try {
            // Starts a fresh list, so the modes come only from this document.
            m_travelModes = new ArrayList<>(4);
            // Reads tokens until END_DOCUMENT; only travelMode start tags make a model, and other
            // elements and text are skipped.
            while (true) {
                int token = parser.next();
                if (token == XmlResourceParser.END_DOCUMENT) {
                    return;
                }

                if (token == XmlResourceParser.START_TAG) {
                    if ("travelMode".equals(parser.getName())) {
                        UserTripTravelMode travelMode = new UserTripTravelMode();
                        int count = parser.getAttributeCount();
                        // Attributes may come in any order; unknown ones are ignored, and missing
                        // ones leave the model's own default.
                        for (int i = 0; i < count; i++) {
                            String attribute = parser.getAttributeName(i);
                            if ("icon".equals(attribute)) {
                                // Resolves a resource reference, with 0 as the fallback passed to
                                // the parser.
                                int iconResource = parser.getAttributeResourceValue(i, 0);
                                travelMode.setIconResource(iconResource);
                            }

                            if ("isDefault".equals(attribute)) {
                                // Only the exact text true sets the flag; True or 1 give false,
                                // and the same rule holds for enabled and requiresDepartureTime.
                                boolean isDefault = "true".equals(parser.getAttributeValue(i));
                                travelMode.setIsDefault(isDefault);
                            }

                            if ("enabled".equals(attribute)) {
                                boolean enabled = "true".equals(parser.getAttributeValue(i));
                                travelMode.setIsEnabled(enabled);
                            }

                            if ("googleName".equals(attribute)) {
                                String googleName = parser.getAttributeValue(i);
                                travelMode.setGoogleName(googleName);
                            }

                            if ("displayName".equals(attribute)) {
                                String displayName = parser.getAttributeValue(i);
                                travelMode.setDisplayName(displayName);
                            }

                            if ("maxDestinations".equals(attribute)) {
                                // 0 is the fallback passed to the parser when no int value is
                                // found.
                                int maxDestinations = parser.getAttributeIntValue(i, 0);
                                travelMode.setMaxDestinations(maxDestinations);
                            }

                            if ("requiresDepartureTime".equals(attribute)) {
                                boolean requiresDepartureTime = "true".equals(parser.getAttributeValue(i));
                                travelMode.setRequiresDepartureTime(requiresDepartureTime);
                            }
                        }
                        m_travelModes.add(travelMode);
                    }
                }
            }

        } catch (XmlPullParserException e) {
            // Parse and read failures are rethrown unchecked, so a bad configuration stops
            // construction instead of leaving a partial mode list.
            CrcLogger.LOG_ERROR(LOG_TAG, "Error parsing travel modes XML\n" + e);
            throw new RuntimeException("Error parsing travel modes XML", e);
        } catch (IOException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error reading travel modes XML\n" + e);
            throw new RuntimeException("Error reading travel modes XML", e);
        }
    }

    // ---- Implement Parcelable methods ----
    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Holds four entries; the Parcel constructor reads back all but the loading flag.
        Bundle bundle = new Bundle(4);
        bundle.putParcelable(USER_TRIPS_CONTROLLER_USER_TRIPS_KEY, m_userTrips);
        bundle.putBoolean(USER_TRIPS_CONTROLLER_LOADING_FLAG_KEY, m_loadingUserTrips);
        bundle.putString(USER_TRIPS_CONTROLLER_BASE_URL_KEY, m_baseURL);
        bundle.putParcelableArrayList(USER_TRIPS_CONTROLLER_TRAVEL_MODES_KEY, m_travelModes);
        dest.writeBundle(bundle);
    }
}
