/*
 * Lets the user edit a trip's waypoints, travel mode and departure time on a Google map, working
 * on the shared edited trip held by EditedUserTripController. onCreate loads the trip and its
 * waypoint list from that shared state. onResume attaches a child map fragment, and configureMap
 * frames the camera and draws either the computed route or the bare waypoints. Long clicks open a
 * dialog whose result returns through onActivityResult into addWaypoint. Waypoint, mode and time
 * changes all end in updateUserTrip, which asks the trips controller to re-route asynchronously;
 * onUserTripActionComplete then clears the in-progress flag and redraws, and goBack hands the
 * edited data to the host activity.
 */
package crc.carsapp.modules.userTrips;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.EditedUserTrip;
import crc.usertripskit.models.UserTrip;
import crc.usertripskit.models.UserTripTravelMode;
import crc.usertripskit.models.Waypoint;

import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own marker-click and long-click listener, registered in configureMap, and as the
 * completion listener passed to updateUserTripUsingWaypoints.
 */
public class EditUserTripViaMapFragment extends UserTripTravelModesFragment implements
        UserTripsController.OnUserTripActionListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener {
    
    private static String LOG_TAG = "EditUserTripViaMapFragment";

    
    private static final String MAP_FRAGMENT_TAG = "USER_TRIP_MAP_FRAGMENT_TAG";
    /**
     * Padding in scaled pixels around framed bounds; it is multiplied by scaledDensity, so 24
     * becomes 48 px at a scaled density of 2.0.
     */
    private static final int MAP_TOP_BOTTOM_PADDING = 24;

    
    /**
     * True when the local trip has at least one leg, so its route can be drawn; false makes
     * addUserTripToMap show only the waypoints. It is set from the legs in onCreate and from each
     * update result afterwards.
     */
    private boolean m_waypointsValid;

    
    @NotNull
    private UserTrip m_localUserTrip = new UserTrip();
    /**
     * Ordered with the start at index 0 and the destination last, as addWaypoint keeps it; it is
     * changed in place and passed to the controller for routing, bounds and validity checks.
     */
    @NotNull
    ArrayList<Waypoint> m_waypoints = new ArrayList<>();


    // Maps
    @Nullable
    private SupportMapFragment m_mapFragment;

    /**
     * Retaining the instance lets the fields, including the map fragment, survive activity
     * recreation on a configuration change.
     */
    public static EditUserTripViaMapFragment newInstance() {
        EditUserTripViaMapFragment fragment = new EditUserTripViaMapFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local references
        EditedUserTrip editedUserTrip = 
                EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        // The shared edited trip must already have been started; until then getUserTripBeingEdited
        // returns null and these calls would fail.
        m_localUserTrip     = editedUserTrip.getUserTrip();
        m_waypoints         = editedUserTrip.getWaypoints();
        double departureTime = editedUserTrip.getDepartureTimeInSecondsSinceMidnight();
        // The stored value is seconds since midnight, turned into a Date for today at that time;
        // for example, 30600 gives 08:30 today.
        m_departureTime     = UserTripViewHelper.todayAtTimeOfDay(departureTime);

        // A trip with no legs, such as a new one, starts with only its waypoints shown.
        m_waypointsValid = m_localUserTrip.getTripLegs() != null &&
                           m_localUserTrip.getTripLegs().size() > 0;
        m_updateInProgress = false;
    }
    
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflate the view
        m_view = inflater.inflate(
                R.layout.your511_edit_user_trip_via_map_fragment, container, false);

        String tripName = m_localUserTrip.getName();
        // A missing or empty name falls back to a default string resource for the screen title.
        if (tripName == null || tripName.equals("")) {
            tripName = getActivity().getResources()
                    .getString(R.string.your511_edit_trip_default_trip_name);
        }


        // Particulars
        setupFragment(tripName);

        // Hide the map view.  This is to hide the contetns of the map view until the map
        // configuration is done
        View mapView = m_view.findViewById(R.id.your511_user_trip_mapview_container);
        // INVISIBLE rather than GONE keeps the container's space in the layout; configureMap's
        // ready callback makes it visible once the camera is set.
        mapView.setVisibility(View.INVISIBLE);

        // The view now exists, so go ahead and set up the travel modes and departure time
        // views
        UserTripsController userTripsController =
                AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
        // Looks up the travel-mode descriptor for the trip's stored mode name; that descriptor
        // drives both the mode buttons and the departure-time view.
        UserTripTravelMode travelMode = userTripsController.findTravelMode(m_localUserTrip.getTravelMode());

        setupTravelModes(m_view, travelMode);
        setupDepartureTime(m_view, travelMode, this);

        // Update the user trip with waypoints if it was just created
        EditedUserTrip editedUserTrip = 
                EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        // The flag is set by updateUserTrip and cleared only when an update completes, so a route
        // that was never sent or never finished is recomputed once the view exists.
        if (editedUserTrip.getTripNeedsUpdating()) {
            updateUserTrip();
        }

        return m_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Create and attach the map fragment if needed
        if (m_mapFragment == null) {
           // Only the first resume creates and attaches the map; later resumes reuse m_mapFragment
           // and only reconfigure it.
           setMapFragment(getMapFragment());
        }


        // Runs on every resume, so the camera and overlays reflect edits made while the screen was
        // away.
        configureMap();
    }
    
    private void configureMap() {
        // Skipped when the fragment is not added, since the callback needs getActivity and
        // getResources; this also ends delayed retries once the screen is gone.
        if (m_mapFragment != null && isAdded()) {
            // Add the map and zoom in so the user can see the area
            final EditUserTripViaMapFragment fragment = this;
            m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // Show the map view
                    View mapView = m_view.findViewById(R.id.your511_user_trip_mapview_container);
                    mapView.setVisibility(View.VISIBLE);
                    
                    // Setup the map

                    try {
                        // Removes the old route and markers before redrawing, so repeated calls
                        // after each update do not stack overlays.
                        googleMap.clear();

                        // Set the bounds
                        UserTripsController userTripsController =
                                AppModuleConfigurator.getSharedInstance().
                                        getUserTripsController(getActivity());
                        // Camera choice: bounds covering the trip or waypoints when the controller
                        // returns them; otherwise a lone waypoint centred with zoom raised to at
                        // least 8 (zoom 5 becomes 8, zoom 12 stays); otherwise the app's default
                        // area.
                        LatLngBounds bounds =
                                userTripsController.boundsForUserTripOrWaypoints(
                                        m_localUserTrip, m_waypoints);
                        if (bounds != null) {
                            Resources r = getResources();
                            DisplayMetrics metrics = r.getDisplayMetrics();
                            // Converts the padding to pixels, for example 24 × 2.0 scaledDensity =
                            // 48 px on each side.
                            int padding = (int) (MAP_TOP_BOTTOM_PADDING * metrics.scaledDensity);
                            CrcLogger.LOG_INFO(LOG_TAG, "Padding is set to " + padding);
                            CrcLogger.LOG_INFO(LOG_TAG, "Bounds are set to " + bounds.toString());
                            CameraUpdate update =
                                    CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            // A bounds camera update throws IllegalStateException if the map has
                            // not been laid out yet, which the catch below handles.
                            googleMap.moveCamera(update);
                        } else if (m_waypoints.size() == 1) {
                            float zoom = googleMap.getCameraPosition().zoom;
                            if (zoom < 8) zoom = 8;
                            CrcLogger.LOG_INFO(LOG_TAG, "Zoom is set to " + zoom);
                            LatLng center = m_waypoints.get(0).getCoordinate();
                            CameraUpdate update =
                                    CameraUpdateFactory.newLatLngZoom(center, zoom);
                            googleMap.moveCamera(update);
                        } else {
                            bounds = AppModuleConfigurator.getSharedInstance().
                                    defaultMapBounds(getActivity());
                            Resources r = getResources();
                            DisplayMetrics metrics = r.getDisplayMetrics();
                            int padding = (int) (MAP_TOP_BOTTOM_PADDING * metrics.scaledDensity);
                            CrcLogger.LOG_INFO(LOG_TAG, "Padding is set to " + padding);
                            CrcLogger.LOG_INFO(LOG_TAG, "Bounds are set to " + bounds.toString());
                            CameraUpdate update =
                                    CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            googleMap.moveCamera(update);
                        }

                        // Display a route and markers
                        addUserTripToMap(googleMap);

                        // Register to receive map actions
                        googleMap.setOnMarkerClickListener(fragment);
                        googleMap.setOnMapLongClickListener(fragment);
                    } catch (IllegalStateException e) {
                        // On failure the whole configuration is retried after 100 ms, repeating
                        // for as long as the map keeps throwing and the fragment stays added.
                        CrcLogger.LOG_ERROR(LOG_TAG, "Illegal state exception configuring user trip view details " +
                                "fragment\n" + e);

                        // Retry in a little bit
                        configureAfterDelay();
                    }
                }
            });
        }
    }

    /**
     * Posts configureMap after 100 ms to a Handler bound to the calling thread's looper, here the
     * main thread where onMapReady runs.
     */
    protected void configureAfterDelay() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                configureMap();
            }
        };
        Handler worker = new Handler();
        worker.postDelayed(task, 100);
    }

    @NotNull
    public SupportMapFragment getMapFragment() {
        // Created lazily once; later calls return the same instance, which is what setMapFragment
        // attaches.
        if (m_mapFragment == null) {
            // Not created. Create a new one
            GoogleMapOptions options = new GoogleMapOptions();
            // Only panning and pinch zoom stay enabled; rotation, tilt, the compass and the zoom
            // buttons are off, so the map stays north-up and flat.
            options.compassEnabled(false);
            options.rotateGesturesEnabled(false);
            options.scrollGesturesEnabled(true);
            options.tiltGesturesEnabled(false);
            options.zoomControlsEnabled(false);
            options.zoomGesturesEnabled(true);

            m_mapFragment = SupportMapFragment.newInstance(options);
            // Retained like this fragment so the map fragment survives configuration changes.
            m_mapFragment.setRetainInstance(true);
        }
        return m_mapFragment;
    }
    
    private void addUserTripToMap(GoogleMap googleMap) {
        try {
            assert m_mapFragment != null;

            // With a computed route the helper draws the trip's legs; otherwise it draws only the
            // waypoint markers, as happens before any routing or after a failed update.
            if (m_waypointsValid) {
                UserTripUIHelper.addUserTripToMap(googleMap, m_localUserTrip, getActivity());
            } else {
                UserTripUIHelper.displayWaypointsOnMap(googleMap, m_waypoints, true, getActivity());
            }
        } catch (NullPointerException e) {
            // A null pointer while drawing is logged, and the map keeps whatever was drawn so far.
            CrcLogger.LOG_ERROR(LOG_TAG, "Error displaying user trip on map. Reason\n" + e);
        }
    }

    public void setMapFragment(@Nullable SupportMapFragment mapFragment) {
        // Uses the child manager so the map lives inside this fragment, under the map container
        // id.
        FragmentManager fm = getChildFragmentManager();

        // Remove the old fragment if applicable
        if (m_mapFragment != null && m_mapFragment.isAdded()) {
            FragmentTransaction removeTransaction = fm.beginTransaction();
            removeTransaction.remove(m_mapFragment);
            removeTransaction.commit();
        }

        // Add the new fragment
        if (mapFragment != null) {
            FragmentTransaction addTransaction = fm.beginTransaction();
            addTransaction.add(R.id.your511_user_trip_mapview_container, mapFragment,
                    MAP_FRAGMENT_TAG);
            addTransaction.commit();
        }

        // Run the pending transactions
        fm.executePendingTransactions();

        m_mapFragment = mapFragment;
    }
    
    @Override
    public boolean onMarkerClick(Marker marker) {
        CrcLogger.LOG_INFO(LOG_TAG, "User did tap on marker. Not responding to these clicks in " +
                "the edit screen");
        // Returning false lets the map's default marker behaviour run, which centres the camera on
        // the marker and shows any info window.
        return false;
    }
    
    @Override
    protected void switchTravelMode(@NotNull UserTripTravelMode travelMode) {
        // Make sure this is possible
        UserTripsController userTripsController =
                AppModuleConfigurator.getSharedInstance().
                        getUserTripsController(getActivity());
        String googleTravelModeName = travelMode.getGoogleName();

        // A null message means the mode is allowed for the current waypoints; any text is shown to
        // the user and the mode stays unchanged.
        String errMessage = userTripsController.canSwitchToTravelMode(googleTravelModeName, m_waypoints, getActivity());
        if (errMessage == null) {
            // It's possible. Make the change
            if (!m_localUserTrip.getTravelMode().equals(googleTravelModeName)) {

                // Reached only when the chosen mode differs from the current one, so selecting the
                // same mode again does not re-route.
                CrcLogger.LOG_INFO(LOG_TAG, "Switching to " + googleTravelModeName + " mode");

                m_localUserTrip.setTravelMode(travelMode.getGoogleName());
                // The mode must be set before updateUserTrip, which reads it to decide whether to
                // send a departure time.
                updateUserTrip();

                // Update the UI and local travel mode records
                updateTravelModeUI(travelMode);
            }
        } else {
            DialogMessageData config = new DialogMessageData();
            config.setDetailMessage(errMessage);
            UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
            dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come from the departure-time activity and from the waypoint dialog that
        // onMapLongClick targets at this fragment; results other than OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UserTripsController.UserTripActivityRequestCode.SET_DEPARTURE_TIME.getValue()) {
                // Read the time
                long dateTimeInSeconds = data.getLongExtra("date", 0);
                CrcLogger.LOG_INFO(LOG_TAG, "Update departure time callback -- departure " +
                        "time in seconds " + dateTimeInSeconds);

                // Set the selected time on the user trip controller and update our time
                EditedUserTrip editedUserTrip =
                        EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
                // A missing "date" extra reads as 0, which is midnight. The seconds value goes to
                // the shared state first, so it outlasts this screen, and then becomes today's
                // date locally.
                editedUserTrip.setDepartureTimeInSecondsSinceMidnight(dateTimeInSeconds);
                m_departureTime = UserTripViewHelper.todayAtTimeOfDay(dateTimeInSeconds);
                UserTripsController userTripsController =
                        AppModuleConfigurator.getSharedInstance().
                                getUserTripsController(getActivity());
                UserTripTravelMode travelMode =
                        userTripsController.findTravelMode(m_localUserTrip.getTravelMode());
                updateDepartureTimeButton(travelMode);
                // Re-routes because modes that need a departure time use the new value.
                updateUserTrip();
            } else if (requestCode == UserTripsController.UserTripActivityRequestCode.EDIT_WAYPOINT.getValue()) {
                // Get the type
                int type = data.getIntExtra("type", -1);
                // The type decides how addWaypoint places the point; a missing extra gives -1,
                // which addWaypoint logs as unrecognized.
                LatLng latLng = data.getParcelableExtra("coordinates");

                addWaypoint(type, latLng);
            }
        }
    }

    /**
     * Turns the chosen point into a waypoint, places it in m_waypoints according to the type,
     * draws it and re-routes; nothing happens if the point cannot be resolved.
     */
    private void addWaypoint(int type, LatLng latLng) {
        // Make the waypoint
        Waypoint waypoint = waypointFromCoordinate(latLng);
        if (waypoint != null) {
            boolean isEndWaypoint = false;
            int position = 0;
            // Add the waypoint to the set: 1 = start, 2 = destination, 3 = replace/append end
            if (type == 1) {
                // Override the start waypoint
                if (m_waypoints.size() > 1) {
                    // Type 1 with two or more waypoints replaces the start, so [A, B] becomes [W,
                    // B]; with zero or one it inserts in front, so [A] becomes [W, A].
                    m_waypoints.set(0, waypoint);
                    position = 0;
                    isEndWaypoint = false;
                } else {
                    m_waypoints.add(0, waypoint);
                    position = 0;
                    isEndWaypoint = false;
                }
            } else if (type == 2)  {
                // Type 2 always appends a new destination, so [A, B] becomes [A, B, W] at position
                // 2 and the old end moves into the middle.
                m_waypoints.add(waypoint);
                position = m_waypoints.size() - 1;
                isEndWaypoint = true;
            } else if (type == 3) {
                // Type 3 appends when there is at most one waypoint and otherwise replaces the
                // last, so [A, B, C] becomes [A, B, W] at position 2.
                if (m_waypoints.size() <= 1) {
                    m_waypoints.add(waypoint);
                    position = m_waypoints.size() - 1;
                    isEndWaypoint = true;
                } else {
                    m_waypoints.set(m_waypoints.size() - 1, waypoint);
                    position = m_waypoints.size() - 1;
                    isEndWaypoint = true;
                }
            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "Unrecognized type for adding waypoint (" + type + ")");
            }

            // Now update and display the waypoint
            if (m_mapFragment != null) {
                // Copied into final locals so the anonymous callback can capture them.
                final Waypoint finalWaypoint = waypoint;
                final int finalPosition = position;
                final boolean finalIsEndWaypoint = isEndWaypoint;
                m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Draws only the new marker for now; updateUserTrip then starts routing,
                        // and its completion redraws the whole map through configureMap.
                        UserTripUIHelper.displayWaypointOnMap(googleMap, finalWaypoint, finalPosition,
                                finalIsEndWaypoint, getActivity());

                        // Kick off an update
                        updateUserTrip();
                    }
                });
            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "Null Map Fragment. Cannot display the user trip");
            }
        }
    }
    
    @Nullable
    private Waypoint waypointFromCoordinate(LatLng latLng) {
        // Returns null when the coordinate cannot be turned into a waypoint; the user is told, and
        // addWaypoint then skips the point.
        Waypoint waypoint = UserTripViewHelper.waypointFromCoordinate(latLng, getActivity());
        if (waypoint == null) {
            DialogMessageData message = new DialogMessageData();
            message.setDetailMessage("No results found for lat/lng " + latLng.latitude + "/" +
                    latLng.longitude);
            UserMessageDialogFragment userMessageDialogFragment =
                    UserMessageDialogFragment.newInstance(message);
            userMessageDialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
        }
        return waypoint;
    }
    
    /**
     * Drops the current route and marks the trip as needing an update. When there are at least two
     * valid waypoints, it starts an asynchronous re-route whose result arrives in
     * onUserTripActionComplete.
     */
    private void updateUserTrip() {
        UserTripsController userTripsController =
                AppModuleConfigurator.getSharedInstance().
                        getUserTripsController(getActivity());

        // Clear out the old trip legs
        userTripsController.clearRouteOnUserTrip(m_localUserTrip);

        // Mark the trip as needing an update
        EditedUserTrip editedUserTrip =
                EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        // Set before any request is sent, so a trip left with one waypoint or with invalid ones
        // keeps the flag and onCreateView retries later.
        editedUserTrip.setTripNeedsUpdating(true);

        updateTitle();


        // Now update the trip on the backend
        if (m_waypoints.size() > 1) {
            // Only update if we have more than one waypoint

            // See if we have any waypoints that are invalid
            String errMessage = userTripsController.areWaypointsValid(m_waypoints, getActivity());
            // A non-null message describes why the waypoints are invalid; it is shown, and no
            // request is made.
            if (errMessage == null) {
                Date departureTime = null;
                // The departure time is sent only for modes that need one; all other modes get
                // null.
                if (userTripsController.doesGoogleTravelModeRequireDepartureTime(
                        m_localUserTrip.getTravelMode())) {
                    // Google requires a departure time for some travel modes
                    departureTime = m_departureTime;
                }

                // Set before the request so goBack refuses to leave while routing runs;
                // onUserTripActionComplete clears it.
                m_updateInProgress = true;
                showProgressDialog(getString(R.string.your511_updating_message));
                userTripsController.updateUserTripUsingWaypoints(m_localUserTrip, m_waypoints,
                        departureTime, this, getActivity());
            } else {
                DialogMessageData config = new DialogMessageData();
                config.setTitle(getString(R.string.your511_invalid_trip_title));
                config.setDetailMessage(errMessage);
                UserMessageDialogFragment errorDialog =
                        UserMessageDialogFragment.newInstance(config);
                errorDialog.show(getFragmentManager(), "UserMessageDialogFragment");
            }
        }
    }

    /**
     * Only a new trip is renamed from its waypoints; an existing trip keeps its name.
     */
    private void updateTitle() {
        // Update the title if applicable
        EditedUserTrip editedUserTrip =
                EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        if (editedUserTrip != null && editedUserTrip.isNewTrip()) {
            String title = UserTripViewHelper.tripNameFromWaypoints(m_waypoints, getActivity());
            setScreenTitle(title);
            m_localUserTrip.setName(title);
        }
    }

    @Override
    protected void goBack() {
        // The superclass step runs first, whether or not an update is in progress.
        super.goBack();
        
        if (!m_updateInProgress) {
            // Pass back an intent so we can decide what to do
            Intent intent = new Intent();
            intent.putExtra("userTrip", m_localUserTrip);
            intent.putParcelableArrayListExtra("waypoints", m_waypoints);
            // The departure time travels as milliseconds since the epoch, taken from Date.getTime.
            intent.putExtra("departureTime", m_departureTime.getTime());
            // Results go straight to the host's onActivityResult with the EDIT_TRIP_VIA_MAP code;
            // the cast requires the host to be an EditUserTripActivity.
            EditUserTripActivity activity = (EditUserTripActivity) getActivity();
            activity.onActivityResult(
                    UserTripsController.UserTripActivityRequestCode.EDIT_TRIP_VIA_MAP.getValue(),
                    Activity.RESULT_OK, intent);
        } else {
            CrcLogger.LOG_INFO(LOG_TAG, "Update in progress -- ignoring request to go back");
        }
    }

    @Override
    public void onUserTripActionComplete(UserTripsController.UserTripsControllerAction action, final boolean successful,
            final int tripId, @Nullable final String errorMessage) {
        // Posts to the main looper so UI work and dialogs run on the main thread, whichever thread
        // the controller calls back on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only Google route updates are handled; other actions are ignored.
                if (action == UserTripsController.UserTripsControllerAction.UPDATE_TRIP_GOOGLE) {
                    m_updateInProgress = false;
                    closeProgressDialog();

                    // Clear the flag
                    EditedUserTrip editedUserTrip =
                            EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
                    // Cleared on failure too, so a failed route is not re-sent automatically when
                    // the view is recreated.
                    editedUserTrip.setTripNeedsUpdating(false);

                    if (successful) {
                        CrcLogger.LOG_INFO(LOG_TAG, "User trip successfully updated");
                        // Success means the trip now has legs to draw; failure falls back to plain
                        // waypoints and shows the given error or a generic one.
                        m_waypointsValid = true;
                    } else {
                        m_waypointsValid = false;
                        DialogMessageData config = new DialogMessageData();
                        config.setDetailMessage(errorMessage != null ? errorMessage :
                                getString(R.string.your511_unknown_error_message));
                        UserMessageDialogFragment dialogFragment = 
                                UserMessageDialogFragment.newInstance(config);
                        dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }

                    // Update the map view
                    configureMap();
                }
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng point) {
        CrcLogger.LOG_INFO(LOG_TAG, "Long click detected at lat/lng " + point.latitude +
                "/" + point.longitude);

        UserTripsController userTripsController =
                AppModuleConfigurator.getSharedInstance().
                        getUserTripsController(getActivity());
        // Adding needs the controller's approval for this travel mode and at least one existing
        // waypoint.
        boolean allowAdd = userTripsController.
                canAddWaypointToUserTrip(m_waypoints, m_localUserTrip.getTravelMode()) &&
                m_waypoints.size() > 0;

        // Passes the point, whether adding is allowed and whether any waypoint exists; the dialog
        // targets this fragment with the EDIT_WAYPOINT code, which onActivityResult handles.
        AddWaypointUsingMapDialogFragment dialogFragment = AddWaypointUsingMapDialogFragment.
                newInstance(point, allowAdd, m_waypoints.size() >= 1);
        dialogFragment.setTargetFragment(this,
                UserTripsController.UserTripActivityRequestCode.EDIT_WAYPOINT.getValue());
        dialogFragment.show(getFragmentManager(), "AddWaypointUsingMapDialogFragment");
    }
}
