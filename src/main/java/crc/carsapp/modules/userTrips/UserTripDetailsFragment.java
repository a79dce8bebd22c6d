/*
 * Shows one user trip on a map, with a toggle between a directions web view and a list of events
 * along the route, and either an options menu or a save flow depending on how it was created. The
 * first onResume attaches a map fragment, and configureMap frames the trip bounds. While the trip
 * is marked as needing an update, it asks the trips controller to update the trip from its
 * waypoints and departure time. A successful UPDATE_TRIP_GOOGLE completion starts an
 * events-along-route fetch, whose callbacks fill the list adapter and place event markers. In the
 * edit flow, saving may first go through a login prompt and activity, then a name dialog, then the
 * controller. The m_updateInProgress and m_saveInProgress flags gate taps while work runs, and the
 * retained instance keeps trip state across view rebuilds.
 */
package crc.carsapp.modules.userTrips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.SharedDataWrapper;
import crc.carsapp.R;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.modules.eventReports.EventReportAlbumActivity;
import crc.carsapp.modules.publicAccounts.PublicAccountsLoginActivity;
import crc.carsapp.util.AppModuleConfigurator;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.tasks.GetEventIconImageAsyncTask;
import crc.carsapp.util.tasks.GetMarkerIconImageAsyncTask;
import crc.eventreportskit.collections.EventReportCollection;
import crc.eventreportskit.collections.EventReportGeometryCollection;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.EventReport;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.CustomBackButtonFragment;
import crc.uikit.DataEntryDialogData;
import crc.uikit.DataEntryDialogFragment;
import crc.uikit.DateEntryDialogFragment;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.EditedUserTrip;
import crc.usertripskit.models.TripDirections;
import crc.usertripskit.models.UserTrip;
import crc.usertripskit.models.Waypoint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserTripDetailsFragment extends CustomBackButtonFragment implements
        Fetchable.FetchableListener, UserTripsController.OnUserTripActionListener,
                EventReportGeometryCollection.EventReportGeometryCollectionListener,
                GoogleMap.OnMarkerClickListener, DataEntryDialogFragment.DataEntryDialogFragmentListener,
                UserMessageDialogFragment.UserMessageDialogFragmentListener {
    /**
     * Argument keys written by both newInstance factories and read back in onCreate, so a trip, an
     * edit-flow flag and a departure time always travel together.
     */
    private static final String USER_TRIP_DETAILS_TRIP_KEY = "userTrip";
    private static final String USER_TRIP_DETAILS_EDIT_FLOW_KEY = "editFlow";
    private static final String USER_TRIP_DETAILS_DEPARTURE_TIME_KEY = "departureTime";

    private static final String LOG_TAG = "UserTripDetailsFragment";
    /**
     * Tag under which setMapFragment adds the map fragment to the child fragment manager.
     */
    private static final String MAP_FRAGMENT_TAG = "USER_TRIP_MAP_FRAGMENT_TAG";

    /**
     * Child fragment manager captured on the first onAttach and pushed back into the base Fragment
     * on later attaches, so children added through it, such as the map fragment, stay with this
     * retained instance.
     */
    private FragmentManager mRetainedChildFragmentManager;

    /**
     * Trip being displayed, read from the arguments in onCreate; onDataEntryDialogResult renames
     * it in place just before it is sent to be saved.
     */
    @NotNull private UserTrip m_userTrip;
    @NotNull private WebView m_webView;
    @NotNull private View m_view;
    /**
     * Set true in onCreate and cleared by the first UPDATE_TRIP_GOOGLE completion, whether or not
     * it succeeded. While true, configureMap requests an update instead of drawing, and
     * onCreateView picks the starting tab from the travel mode.
     */
    private boolean m_tripNeedsUpdating;
    /**
     * True only after a successful update. While false, the map shows bare waypoints instead of a
     * route, and the directions pane shows the no-directions message.
     */
    private boolean m_waypointsValid;
    @NotNull private ListView m_eventsListView;
    /**
     * Created in onCreate, which runs on the main thread, so runnables posted here from controller
     * or fetch callbacks run on the UI thread.
     */
    @NotNull private Handler m_uiThreadHandler;
    /**
     * Filled by fetchEventsAlongGeometry; its model list is what the adapter is first built around
     * and what the event album receives.
     */
    @NotNull private EventReportGeometryCollection m_eventReportCollection = new EventReportGeometryCollection();
    @NotNull private EventsAlongRouteListAdapter m_eventsAlongRouteListAdapter;
    @Nullable private SupportMapFragment m_mapFragment;
    /**
     * Keys are EventMapFeature objects and values hold one marker wrapper per primary coordinate
     * of that feature. Rebuilt in addEventsAlongRoute and searched in onMarkerClick, which casts
     * each key back to EventMapFeature.
     */
    @NotNull private Map<Object, List<GoogleMapsMarkerWrapper>> m_eventMapMarkers = new HashMap<>();
    @NotNull private Button m_showEventsButton;
    @NotNull private Button m_showDirectionsButton;
    /**
     * Remembers the selected tab, so that when the view is rebuilt and no update is pending,
     * onCreateView restores the same tab.
     */
    private boolean m_showingEvents;
    /**
     * Set when an update request starts and cleared in the UI-thread runnable posted by the update
     * completion; while set, list taps, tab buttons, Back and Done are ignored.
     */
    private boolean m_updateInProgress;
    /**
     * Set when the save request is sent and cleared by the UPDATE_TRIP_TGWEB completion;
     * setupUIFlow reopens the saving dialog if the view is rebuilt while it is still set.
     */
    private boolean m_saveInProgress;
    private boolean m_isPartOfEditFlow;
    /**
     * Departure time of day in seconds since midnight. It comes from the arguments, is replaced by
     * the date picker result, and is turned into a Date for today before each update request.
     */
    private long m_departureTimeInSecondsSinceMidnight;
    @NotNull private Button m_saveButton;

    /**
     * Callback id put on the login prompt so onUserMessageDialogResult can tell that dialog's
     * answer from any other.
     */
    private static final int LOGIN_DIALOG_FRAGMENT_CODE = 5;

    /**
     * Factory for viewing an existing trip outside the edit flow; the departure time defaults to
     * the current time of day when the fragment is built.
     */
    public static UserTripDetailsFragment newInstance(@NotNull UserTrip userTrip) {
        UserTripDetailsFragment fragment = new UserTripDetailsFragment();
        fragment.setRetainInstance(true);
        Bundle bundle = new Bundle(3);
        bundle.putParcelable(USER_TRIP_DETAILS_TRIP_KEY, userTrip);
        bundle.putBoolean(USER_TRIP_DETAILS_EDIT_FLOW_KEY, false);
        long departureTime = UserTripViewHelper.secondsSinceMidnight(new Date());
        bundle.putLong(USER_TRIP_DETAILS_DEPARTURE_TIME_KEY, departureTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for the edit flow: the trip is unwrapped from the edited trip, and the departure
     * time chosen during editing is carried over instead of the current clock.
     */
    public static UserTripDetailsFragment newInstance(@NotNull EditedUserTrip userTrip) {
        UserTripDetailsFragment fragment = new UserTripDetailsFragment();
        fragment.setRetainInstance(true);
        Bundle bundle = new Bundle(3);
        bundle.putParcelable(USER_TRIP_DETAILS_TRIP_KEY, userTrip.getUserTrip());
        bundle.putBoolean(USER_TRIP_DETAILS_EDIT_FLOW_KEY, true);
        bundle.putLong(USER_TRIP_DETAILS_DEPARTURE_TIME_KEY, userTrip.getDepartureTimeInSecondsSinceMidnight());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not destroyed on configuration change, so onCreate runs once
        // while onCreateView runs again. That is why the flags and the map fragment survive a
        // rotation.
        setRetainInstance(true);
        m_userTrip = getArguments().getParcelable(USER_TRIP_DETAILS_TRIP_KEY);
        m_isPartOfEditFlow = getArguments().getBoolean(USER_TRIP_DETAILS_EDIT_FLOW_KEY);
        m_departureTimeInSecondsSinceMidnight = getArguments().getLong(USER_TRIP_DETAILS_DEPARTURE_TIME_KEY);
        // Every new instance starts out stale, so its first configureMap requests a fresh update
        // from the controller instead of drawing stored data.
        m_tripNeedsUpdating = true;
        m_uiThreadHandler = new Handler();
        // The adapter starts on the collection's list; because getCount reports one row while the
        // list is empty, the loading message row shows until setEvents is called.
        ArrayList<EventReport> eventReports = m_eventReportCollection.getAllModels();
        m_eventsAlongRouteListAdapter = new EventsAlongRouteListAdapter(eventReports);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A new view is inflated on every rebuild, so every view reference below is looked up
        // again and its listener set again.
        m_view = inflater.inflate(R.layout.your511_user_trip_details_fragment, container, false);

        // An unnamed trip gets an empty title instead of null.
        setupFragment(m_userTrip.getName() != null ? m_userTrip.getName() : "");

        // Initialize the map to invisible
        m_view.findViewById(R.id.your511_user_trip_mapview_container).setVisibility(View.INVISIBLE);

        // Get a reference to the Web View and turn off local Javascript
        m_webView = (WebView) m_view.findViewById(R.id.your511_directions_webview);
        m_webView.getSettings().setJavaScriptEnabled(false);

        // Setup the list view
        m_eventsListView = (ListView) m_view.findViewById(R.id.your511_events_listview);
        m_eventsListView.setAdapter(m_eventsAlongRouteListAdapter);
        m_eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening the album while an update or save is running is refused, so the event
                // list cannot be shown while it is being replaced.
                if (!m_updateInProgress && !m_saveInProgress) {
                    EventReport selectedEvent = m_eventsAlongRouteListAdapter.getItem(position);
                    // The message row shown when there are no events has no event behind it
                    if (selectedEvent != null) {
                        String selectedEventId = selectedEvent.getId();
                        displayEventAlbum(selectedEventId);
                    }
                }
                else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Update or save in progress. Ignoring request to view event");
                }
            }
        });

        m_showEventsButton = (Button) m_view.findViewById(R.id.your511_show_events_button);
        m_showEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_updateInProgress && !m_saveInProgress) {
                    // Tapping the tab that is already shown does nothing; only a hidden list is
                    // switched in.
                    if (m_eventsListView.getVisibility() ==  View.GONE) {
                        showEvents();
                    }
                }
                else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Save or update in progress. Ignoring request to show events");
                }
            }
        });

        m_showDirectionsButton = (Button) m_view.findViewById(R.id.your511_show_directions_button);
        m_showDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_updateInProgress && !m_saveInProgress) {
                    // Same rule as the events button: only a hidden web view is switched in.
                    if (m_webView.getVisibility() ==  View.GONE) {
                        showDirections();
                    }
                }
                else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Save or update in progress. Ignoring request to show directions");
                }
            }
        });

        // Determine which view to display to start
        if (m_tripNeedsUpdating) {
            if (m_userTrip.getTravelMode().equalsIgnoreCase("TRANSIT")) {
                showDirections();
            }
            else {
                showEvents();
            }
        }
        else {
            if (m_showingEvents) {
                showEvents();
            }
            else {
                showDirections();
            }
        }

        // Runs after the tab setup because it reads the save button from the newly inflated view.
        setupUIFlow();

        return m_view;
    }

    private void setupUIFlow() {
        m_saveButton = (Button) m_view.findViewById(R.id.your511_save_this_trip_button);
        // In the edit flow there is no options menu; the save button and a Done button drive the
        // screen. Outside it, the menu is enabled and both buttons are hidden.
        if (m_isPartOfEditFlow) {
            setHasOptionsMenu(false);

            m_saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrcLogger.LOG_INFO(LOG_TAG, "User wants to save this trip.");
                    saveUserTrip();
                }
            });

            // The inherited right-hand button becomes Done. It reports YOUR511_CLOSE_ACTIVITY with
            // RESULT_CANCELED straight to the host activity's onActivityResult, unless an update
            // or save is running.
            m_optionalRightButton.setText(R.string.your511_done_button);
            m_optionalRightButton.setVisibility(View.VISIBLE);
            m_optionalRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!m_saveInProgress && !m_updateInProgress) {
                        CrcLogger.LOG_INFO(LOG_TAG, "User is done. Close the screen and go to map");
                        // The edit flow assumes the host is an EditUserTripActivity; any other
                        // host fails this cast.
                        EditUserTripActivity activity = (EditUserTripActivity) getActivity();
                        activity.onActivityResult(
                                UserTripsController.UserTripActivityRequestCode.YOUR511_CLOSE_ACTIVITY.getValue(),
                                Activity.RESULT_CANCELED, null);
                    }
                    else {
                        CrcLogger.LOG_INFO(LOG_TAG, "Update or save in progress. Ignoring Done request");
                    }
                }
            });

            // Rebuilding the view mid-save would otherwise drop the visible progress, so the
            // saving dialog is shown again until the save completion closes it.
            if (m_saveInProgress) {
                showProgressDialog(getString(R.string.your511_saving_dialog));
            }
        }
        else {
            setHasOptionsMenu(true);
            m_saveButton.setVisibility(View.GONE);
            m_optionalRightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu,menuInflater);

        // Items are inflated only outside the edit flow, then trimmed. Set departure time shows
        // only for travel modes that need one, turn off alerts only when the trip has alerts, and
        // edit route only for an enabled travel mode.
        if (!m_isPartOfEditFlow) {
            // Only populate the menu if this is not the edit flow
            menuInflater.inflate(R.menu.your511_user_trip_details_fragment, menu);

            UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController
                    (getActivity());
            if (!controller.doesGoogleTravelModeRequireDepartureTime(m_userTrip.getTravelMode())) {
                MenuItem item = menu.findItem(R.id.your511_menu_item_set_departure_time);
                item.setVisible(false);
            }

            if (!m_userTrip.hasAlerts()) {
                MenuItem item = menu.findItem(R.id.your511_menu_item_turn_off_alerts);
                item.setVisible(false);
            }

            if (!controller.isGoogleTravelModeEnabled(m_userTrip.getTravelMode())) {
                MenuItem item = menu.findItem(R.id.your511_menu_item_edit_route);
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retValue = true;
        // The cast to UserTripsActivity matches the non-edit flow, the only one where these menu
        // items are inflated.
        UserTripsActivity activity = (UserTripsActivity) getActivity();

        // Each handled item returns true. Set departure time is handled here; edit, schedule
        // alerts, turn off alerts and delete are forwarded to the activity with the trip id and
        // the matching request code.
        switch (menuItem.getItemId()) {
            case R.id.your511_menu_item_edit_route: {
                activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.EDIT_TRIP,
                        m_userTrip.getTripId());
                break;
            }
            case R.id.your511_menu_item_schedule_alerts: {
                activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.SCHEDULE_ALERTS,
                        m_userTrip.getTripId());
                break;
            }
            case R.id.your511_menu_item_turn_off_alerts: {
                activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.TURN_OFF_ALERTS,
                        m_userTrip.getTripId());
                break;
            }
            case R.id.your511_menu_item_set_departure_time: {
                setDepartureTime();
                break;
            }
            case R.id.your511_menu_item_delete_route: {
                activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.DELETE_TRIP,
                        m_userTrip.getTripId());
                break;
            }
            // Unrecognised items fall through to the superclass, whose answer becomes the return
            // value.
            default: {
                retValue = super.onOptionsItemSelected(menuItem);
            }
        }

        return retValue;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the map fragment is null (it should not be), create
        // a new one and use that.
        if (m_mapFragment == null) {
            // A fresh instance has no map fragment until its first resume, so this builds one with
            // the configured options and adds it to the map container.
            setMapFragment(getMapFragment());
        }

        // Setup the map
        configureMap();
        // Rows are refreshed in case events arrived while the fragment was paused.
        m_eventsAlongRouteListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On reattach, reflection writes the first child fragment manager into Fragment's private
        // mChildFragmentManager field. Either lookup failure is only logged, and the fragment
        // keeps whatever manager it was given.
        if (mRetainedChildFragmentManager != null) {
            try {
                final Field childFMField = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFMField.setAccessible(true);
                childFMField.set(this, mRetainedChildFragmentManager);
            }
            catch (final NoSuchFieldException e) {
                CrcLogger.LOG_ERROR(LOG_TAG, "mChildFragmentManager field is not found." + e);
            }
            catch (final IllegalAccessException e) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Illegal access exception." + e);
            }
        }
        else {
            // First attach only records the manager that later attaches will restore.
            mRetainedChildFragmentManager = getChildFragmentManager();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Remove any listeners on EventMapFeatures
        List<EventReport> eventReportList = m_eventReportCollection.getAllModels();
        for (EventReport eventReport : eventReportList) {
            EventMapFeature mapFeature = eventReport.getEventMapFeature();
            if (mapFeature != null) {
                mapFeature.removeListener(this);
            }
        }
    }

    @Override
    protected void goBack() {
        // In the edit flow, Back returns PREVIEW_TRIP with the current trip in the "userTrip"
        // extra, so the edit screen gets the trip back; it is ignored while busy. Outside the edit
        // flow, Back always reports VIEW_TRIP_DETAILS with no data.
        if (m_isPartOfEditFlow) {
            if (!m_saveInProgress && !m_updateInProgress) {
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to go back to the edit screen");
                Intent data = new Intent();
                data.putExtra("userTrip", m_userTrip);
                EditUserTripActivity activity = (EditUserTripActivity) getActivity();
                activity.onActivityResult(UserTripsController.UserTripActivityRequestCode.PREVIEW_TRIP.getValue(),
                        Activity.RESULT_CANCELED, data);
            }
            else {
                CrcLogger.LOG_INFO(LOG_TAG, "Update or save in progress. Ignoring Back request");
            }
        }
        else {
            CrcLogger.LOG_INFO(LOG_TAG, "User wants to go back to list of trips");
            UserTripsActivity activity = (UserTripsActivity) getActivity();
            activity.onActivityResult(UserTripsController.UserTripActivityRequestCode.VIEW_TRIP_DETAILS.getValue(),
                    Activity.RESULT_CANCELED, null);
        }

    }

    /**
     * Switches panes and swaps the tab colors: the active tab gets the button color with white
     * text, and the other tab is reversed. Content is filled separately by loadDirections.
     */
    private void showDirections() {
        m_showingEvents = false;
        m_eventsListView.setVisibility(View.GONE);
        m_webView.setVisibility(View.VISIBLE);
        m_showDirectionsButton.setBackgroundColor(getResources().getColor(R.color.your511_button_color));
        m_showDirectionsButton.setTextColor(getResources().getColor(R.color.white));
        m_showEventsButton.setBackgroundColor(getResources().getColor(R.color.white));
        m_showEventsButton.setTextColor(getResources().getColor(R.color.your511_button_color));
    }

    private void loadDirections()  {
        // If we were able to load directions, load them in the web view
        TripDirections directions = new TripDirections(m_userTrip, getActivity());
        String fullInstructions = directions.getFullInstructions();
        // When the last update failed, the stored instructions are not shown at all; the fallback
        // message is used whether or not instructions exist.
        if (fullInstructions == null || !m_waypointsValid) {
            // If we were not able to retrieve directions (we are offline, the directions come
            // back empty, when Google routes failed, display a message)
            fullInstructions = getActivity().getResources().
                    getString(R.string.your511_directions_no_directions_available);
        }

        // The string is loaded as HTML in UTF-8, with JavaScript already disabled in onCreateView.
        m_webView.loadData(fullInstructions, "text/html", "UTF-8");
    }

    private void showEvents() {
        m_showingEvents = true;
        m_webView.setVisibility(View.GONE);
        m_eventsListView.setVisibility(View.VISIBLE);
        m_showEventsButton.setBackgroundColor(getResources().getColor(R.color.your511_button_color));
        m_showEventsButton.setTextColor(getResources().getColor(R.color.white));
        m_showDirectionsButton.setBackgroundColor(getResources().getColor(R.color.white));
        m_showDirectionsButton.setTextColor(getResources().getColor(R.color.your511_button_color));
    }

    private void getEventsAlongRoute() {
        // The listener is registered before the reset and the fetch so that results come back to
        // onFetchComplete or onFetchFailed; the reset drops events from a previous route.
        m_eventReportCollection.setListener(this);
        m_eventReportCollection.reset();

        // The fetch needs the trip's multi-line geometry; without it only an error is logged here
        // and the adapter is left as it was.
        ObjectNode mulltilineRepresentation = m_userTrip.getMultiLineTripRepresentation();
        if (mulltilineRepresentation != null) {
            m_eventReportCollection.fetchEventsAlongGeometry(mulltilineRepresentation);
        }
        else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Trip does not have a multi-line trip representation. Cannot retrieve " +
                    "events along route.");
        }
    }

    @Override
    public void onFetchComplete() {
        // The adapter takes the collection's list, which ends the loading state, and clears any
        // earlier failure so an empty result reads as no events instead of an error.
        m_eventsAlongRouteListAdapter.setEvents(m_eventReportCollection.getAllModels());
        m_eventsAlongRouteListAdapter.setFetchFailed(false);

        // List refresh and marker drawing go through the UI handler, so this callback can be
        // delivered on any thread; nothing is posted once the fragment is no longer added.
        if (isAdded()) {
            m_uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_eventsAlongRouteListAdapter.notifyDataSetChanged();

                    // Event markers are placed only after the map is ready, through
                    // addEventsAlongRoute.
                    if (m_mapFragment != null) {
                        m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                addEventsAlongRoute(googleMap);
                            }
                        });
                    }
                }
            });
        }

    }

    @Override
    public void onFetchFailed(@NotNull String errorMessage) {
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of events along route failed. Reason " + errorMessage);

        // An empty list combined with the failed flag makes the single message row show the error
        // text instead of the no-events text.
        ArrayList<EventReport> emptyList = new ArrayList<>();
        m_eventsAlongRouteListAdapter.setEvents(emptyList);
        m_eventsAlongRouteListAdapter.setFetchFailed(true);

        if (isAdded()) {
            // isAdded guards getActivity, which would be null once the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_eventsAlongRouteListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onFetchableUpdate(@NotNull final Fetchable fetchable, @Nullable Object data) {

            // Updates matter only for event map features fetched in retrieveEventMapFeature. Each
            // one that finishes loading gets its markers added to the ready map, and the data
            // argument is not used.
            if (isAdded() && fetchable instanceof EventMapFeature) {
                if (m_mapFragment != null) {
                    m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            EventMapFeature feature = (EventMapFeature) fetchable;
                            addMarkersToMap(feature, googleMap);
                        }
                    });
                }
            }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {
        // A failed feature fetch is only logged, so that event has no marker on the map while it
        // stays in the list.
        if (fetchable instanceof EventMapFeature) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of event map feature failed. Error code is " + errorCode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Map utilities
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected void configureMap() {
        // Requires both an existing map fragment and an attached fragment; otherwise nothing
        // happens until the next resume.
        if (m_mapFragment != null && isAdded()) {
            final UserTripDetailsFragment fragment = this;
            m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The container's size is read before it is made visible; an invisible view
                    // still takes part in layout, so the width and height are real.
                    View mapContainer = m_view.findViewById(R.id.your511_user_trip_mapview_container);
                    int mapWidth = mapContainer.getWidth();
                    int mapHeight = mapContainer.getHeight();
                    mapContainer.setVisibility(View.VISIBLE);

                    try {
                        // Everything previously drawn is removed, so each resume redraws from
                        // scratch.
                        googleMap.clear();

                        // Set the bounds of the user's trip
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(m_userTrip.getTripBounds(),
                                mapWidth, mapHeight, mapWidth/8);
                        googleMap.moveCamera(cameraUpdate);

                        // If the trip needs updates, call the server to update it
                        if (m_tripNeedsUpdating) {
                            CrcLogger.LOG_INFO(LOG_TAG, "Trip is not up to date. Updating trip based on a departure time");
                            updateUserTripBasedOnDepartureTime();
                        }
                        else {
                            CrcLogger.LOG_INFO(LOG_TAG, "Trip is considered up to date. Showing what we have");
                            displayUserTripOnMap(googleMap);
                        }

                        // Marker taps go to onMarkerClick, which opens the album for event
                        // markers.
                        googleMap.setOnMarkerClickListener(fragment);
                    } catch (IllegalStateException e) {
                        CrcLogger.LOG_ERROR(LOG_TAG, "Error configuring user trip view details fragment\n" + e);
                        configureAfterDelay();
                    }
                }
            });
        }
    }

    protected void configureAfterDelay() {
        // Setting a timer so we should not get stuck in an infinite loop if configureMap is called often
        Runnable task = new Runnable() {
            @Override
            public void run() {
                configureMap();
            }
        };
        // The map callback runs on the main thread, so this handler posts the retry back to it.
        // Each retry checks again that the fragment is still added.
        Handler handler = new Handler();
        handler.postDelayed(task, 100);
    }

    @NotNull
    public SupportMapFragment getMapFragment() {
        // Built once and reused. Compass, rotation, tilt and zoom buttons are off, while panning
        // and pinch zoom stay on, and the map fragment is retained like its parent.
        if (m_mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.compassEnabled(false);
            options.rotateGesturesEnabled(false);
            options.scrollGesturesEnabled(true);
            options.tiltGesturesEnabled(false);
            options.zoomControlsEnabled(false);
            options.zoomGesturesEnabled(true);
            m_mapFragment = SupportMapFragment.newInstance(options);
            m_mapFragment.setRetainInstance(true);
        }
        return m_mapFragment;
    }

    private void addUserTripToMap(@NotNull GoogleMap googleMap) {
        try {
            // After a successful update the full route is drawn; otherwise only the trip's
            // waypoints are marked. A NullPointerException from either helper is logged and leaves
            // the map without the trip.
            if (m_waypointsValid) {
                UserTripUIHelper.addUserTripToMap(googleMap, m_userTrip, getActivity());
            }
            else {
                // We were not able to retrieve waypoints, so just display them without a route
                ArrayList<Waypoint> waypoints = m_userTrip.waypointsForUserTrip();
                UserTripUIHelper.displayWaypointsOnMap(googleMap, waypoints, true, getActivity());
            }
        }
        catch (NullPointerException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error displaying user trip on map. Reason\n" + e);
        }
    }

    private void addEventsAlongRoute(@NotNull GoogleMap googleMap) {

        // The lookup is rebuilt from scratch. Reports whose feature is already loaded get markers
        // now, and the rest start a feature fetch and get markers later through onFetchableUpdate.
        m_eventMapMarkers.clear();
        for (EventReport eventReport : m_eventReportCollection.getAllModels()) {
            EventMapFeature eventMapFeature = eventReport.getEventMapFeature();
            if (eventMapFeature != null) {
                addMarkersToMap(eventMapFeature, googleMap);
            }
            else {
                retrieveEventMapFeature(eventReport);
            }
        }
    }

    private void addMarkersToMap(@NotNull EventMapFeature eventMapFeature, @NotNull GoogleMap googleMap) {
        assert(m_mapFragment != null);
        List<LatLng> primaryCoordinates = eventMapFeature.getPrimaryCoordinates();
        // One marker per primary coordinate; a feature with no coordinates is still stored, with
        // an empty list.
        ArrayList<GoogleMapsMarkerWrapper> associatedMarkers = new ArrayList<>(primaryCoordinates.size());
        for (LatLng coordinate : primaryCoordinates) {
            // Make the icon invisible until we get its image
            MarkerOptions markerOptions = new MarkerOptions();
            // Anchoring at 0.5, 0.5 centers the icon image on the coordinate.
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(coordinate);
            markerOptions.visible(false);

            GoogleMapsMarkerWrapper marker = new GoogleMapsMarkerWrapper(markerOptions, googleMap);
            associatedMarkers.add(marker);

            // Get a background bitmap on an async tasks.
            if (eventMapFeature.getIconName() != null) {
                // One icon task runs per marker, each given the feature's icon name and its own
                // marker wrapper.
                new GetMarkerIconImageAsyncTask(getActivity(), marker)
                        .execute(eventMapFeature.getIconName());
            }
            else {
                CrcLogger.LOG_ERROR(LOG_TAG, "No icon name for event map feature");
                // In this case, make the marker visible since it won't show up until we set its icon
                Marker actualMarker = marker.getMarker();
                // The wrapper may not hold a marker, so visibility is changed only when one
                // exists.
                if (actualMarker != null) {
                    actualMarker.setVisible(true);
                }
            }
        }

        // The feature itself is the key, so onMarkerClick can recover the feature, and from it the
        // event id, for a tapped marker.
        m_eventMapMarkers.put(eventMapFeature, associatedMarkers);
    }

    private void retrieveEventMapFeature(@NotNull EventReport eventReport) {
        // Skipped once detached, since the fetch needs the activity. The new feature is attached
        // to its report, so the next addEventsAlongRoute reuses it and onDetach can unregister
        // this listener.
        if (isAdded()) {
            String id = eventReport.getId();
            EventMapFeature eventMapFeature = new EventMapFeature(id);
            eventMapFeature.addListener(this);
            eventMapFeature.fetch(getActivity());
            eventReport.setEventMapFeature(eventMapFeature);
        }
    }

    /**
     * Path for a trip that is already current: draw the trip, place the event markers, then fill
     * the directions pane.
     */
    private void displayUserTripOnMap(GoogleMap googleMap) {
        addUserTripToMap(googleMap);
        addEventsAlongRoute(googleMap);
        loadDirections();
    }

    private void updateUserTripBasedOnDepartureTime() {
        // The flag and the progress dialog are set before the request, and both are cleared by the
        // UPDATE_TRIP_GOOGLE completion.
        m_updateInProgress = true;
        showProgressDialog();
        UserTripsController controller = AppModuleConfigurator.getSharedInstance()
                .getUserTripsController(getActivity());
        // The stored time of day is combined with today's date, so a departure time set earlier is
        // applied to the current day.
        Date departureTime = UserTripViewHelper.todayAtTimeOfDay(m_departureTimeInSecondsSinceMidnight);
        CrcLogger.LOG_INFO(LOG_TAG, "Departure time is " + departureTime.toString());
        // This fragment is the listener, so the outcome arrives in onUserTripActionComplete.
        controller.updateUserTripUsingWaypoints(m_userTrip, m_userTrip.waypointsForUserTrip(), departureTime,
                this, getActivity());
    }

    @Override
    public void onUserTripActionComplete(UserTripsController.UserTripsControllerAction action,
                                         final boolean successful, int tripId,
                                         @NotNull final String errorMessage) {
        // Only the trip update and the save completions are handled; any other action is ignored.
        if (action == UserTripsController.UserTripsControllerAction.UPDATE_TRIP_GOOGLE) {
            // Cleared on failure as well as success, so later resumes draw the existing state
            // instead of requesting the same update again.
            m_tripNeedsUpdating = false;

            // Success marks the route usable and starts the events fetch. Failure empties the
            // list, which ends the loading state and, with no failure flag set, shows the
            // no-events message.
            if (successful) {
                m_waypointsValid = true;
                getEventsAlongRoute();
            }
            else {
                m_waypointsValid = false;
                ArrayList<EventReport> emptyList = new ArrayList<>();
                m_eventsAlongRouteListAdapter.setEvents(emptyList);
            }

            m_uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The update flag is cleared on the UI thread. The progress dialog is
                    // closed and the map redrawn only when the fragment is still added.
                    m_updateInProgress = false;
                    if (isAdded()) {
                        closeProgressDialog();
                    }
                    if (isAdded() && m_mapFragment != null) {
                        m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                // The map is cleared again before redrawing. On success only the
                                // trip and directions are drawn here; event markers follow from
                                // onFetchComplete once the events fetch returns.
                                googleMap.clear();
                                if (successful) {
                                    addUserTripToMap(googleMap);
                                    loadDirections();
                                }
                                else {
                                    // On failure the controller's error message is shown. The map
                                    // then gets bare waypoints, the directions pane shows the
                                    // fallback text, and markers are drawn from whatever the event
                                    // collection still holds.
                                    DialogMessageData config = new DialogMessageData();
                                    config.setDetailMessage(errorMessage);
                                    UserMessageDialogFragment dialogFragment =
                                            UserMessageDialogFragment.newInstance(config);
                                    dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                                    m_eventsAlongRouteListAdapter.notifyDataSetChanged();
                                    addUserTripToMap(googleMap);
                                    loadDirections();
                                    addEventsAlongRoute(googleMap);
                                }
                            }
                        });
                    }
                }
            });
        }
        else if (action == UserTripsController.UserTripsControllerAction.UPDATE_TRIP_TGWEB) {
            // Save completion: the save flag is always cleared on the UI thread, but the dialog is
            // closed and the result reported only while the fragment is added.
            m_uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_saveInProgress = false;
                    if (!isAdded()) {
                        return;
                    }
                    closeProgressDialog();
                    if (successful) {
                        // A successful save reports USER_TRIP_SAVED with RESULT_OK to the edit
                        // activity; a failure keeps the user here with the controller's error
                        // message.
                        EditUserTripActivity activity = (EditUserTripActivity) getActivity();
                        activity.onActivityResult(UserTripsController.UserTripActivityRequestCode.USER_TRIP_SAVED.getValue(),
                                Activity.RESULT_OK, null);
                    }
                    else {
                        DialogMessageData config = new DialogMessageData();
                        config.setDetailMessage(errorMessage);
                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            });
        }
    }

    ///////////////////////////////////////////////////
    // Support for removing child fragment
    ///////////////////////////////////////////////////

    public void setMapFragment(@Nullable SupportMapFragment mapFragment) {
        // Any current map fragment that is added is removed, and the new one, if not null, is
        // added under the map tag. executePendingTransactions applies both at once, so getMapAsync
        // in configureMap finds the fragment attached.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (m_mapFragment != null && m_mapFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(m_mapFragment).commit();
        }

        if (mapFragment != null) {
            fragmentManager.beginTransaction().add(R.id.your511_user_trip_mapview_container,
                    mapFragment, MAP_FRAGMENT_TAG).commit();
        }
        fragmentManager.executePendingTransactions();
        // Passing null removes the map and leaves the field null, and the next onResume then
        // builds a fresh map fragment.
        m_mapFragment = mapFragment;
    }

    /////////////////////////////////////////////////
    // OnMarkerClickListener
    /////////////////////////////////////////////////

    @Override
    public boolean onMarkerClick(Marker marker) {

        boolean didConsumeEvent = false;
        EventMapFeature selectedEventMapFeature = null;

        // Every marker of every feature is compared with the tapped one, so the cost grows with
        // the total marker count; if several matched, the last one found would win.
        for (Map.Entry<Object, List<GoogleMapsMarkerWrapper>> entry : m_eventMapMarkers.entrySet()) {
            for (GoogleMapsMarkerWrapper wrappedMarker : entry.getValue()) {
                Marker markerToTest = wrappedMarker.getMarker();
                if (markerToTest != null && markerToTest.equals(marker)) {
                    selectedEventMapFeature = (EventMapFeature) entry.getKey();
                }
            }
        }

        // Returning false for a non-event marker lets the map apply its default marker-tap
        // behaviour.
        if (selectedEventMapFeature != null) {
            didConsumeEvent = true;
            CrcLogger.LOG_INFO(LOG_TAG, "User tapped on event with id " + selectedEventMapFeature.getId());
            displayEventAlbum(selectedEventMapFeature.getId());
        }
        return didConsumeEvent;
    }

    private void displayEventAlbum(@NotNull String eventReportId) {
        // The album gets a copy of the current events through the shared data singleton, plus
        // extras for the tapped id, the trip id and the selected event classifications. Its result
        // arrives under EVENTS_ALONG_ROUTE_ACTIVITY, which onActivityResult only logs.
        EventReportCollection collection = new EventReportCollection();
        collection.setAllModels(m_eventReportCollection.getAllModels());
        SharedDataWrapper.getInstance().setData(collection);
        Intent intent = new Intent(getActivity(), EventReportAlbumActivity.class);
        intent.putExtra("selectedId", eventReportId);
        intent.putExtra("userTripId", m_userTrip.getTripId());
        intent.putStringArrayListExtra("eventClassifications",
                MapLayerCollection.getSharedInstance(getActivity()).getSelectedEventClassifications());
        startActivityForResult(intent,
                UserTripsController.UserTripActivityRequestCode.EVENTS_ALONG_ROUTE_ACTIVITY.getValue());
    }

    //////////////////////////////////////////////////
    // Register for results from other activities
    //////////////////////////////////////////////////

    private void setDepartureTime() {
        // The picker opens on the current departure time and is given SET_DEPARTURE_TIME with this
        // fragment as target; onActivityResult reads the chosen value from its "date" extra.
        DateEntryDialogFragment dialogFragment = DateEntryDialogFragment.newInstance(
                getString(R.string.your511_departure_time_date_picker_title),
                m_departureTimeInSecondsSinceMidnight,
                UserTripsController.UserTripActivityRequestCode.SET_DEPARTURE_TIME.getValue());
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), "DateEntryDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CrcLogger.LOG_WARNING(LOG_TAG, "Request Code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // After the login activity returns, the login state is checked again whatever the result
        // code was. Logged in leads to the name prompt; otherwise a save-failed dialog is shown.
        if (requestCode == UserTripsController.UserTripActivityRequestCode.LOGIN_TO_YOUR511_ACTIVITY.getValue()) {
            PublicAccountsController publicAccountsController =
                    AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
            PublicAccount publicAccount = publicAccountsController.getPublicAccount();
            if (AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity()).
                    isLoggedIn(publicAccount)) {
                proceedWithSaveUserTrip();
            }
            else {
                CrcLogger.LOG_ERROR(LOG_TAG, "Login failed. Unable to allow user to save");
                DialogMessageData config = new DialogMessageData();
                config.setTitle(getString(R.string.your511_save_trip_failed_message));
                UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
            }
        }
        else if (requestCode == UserTripsController.UserTripActivityRequestCode.SET_DEPARTURE_TIME.getValue()) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra yields 0. The update then starts at once, with its progress
                // dialog and the busy flag.
                m_departureTimeInSecondsSinceMidnight = data.getLongExtra("date", 0);
                updateUserTripBasedOnDepartureTime();
            }
        }
        else if (requestCode == UserTripsController.UserTripActivityRequestCode.EVENTS_ALONG_ROUTE_ACTIVITY.getValue()) {
            CrcLogger.LOG_INFO(LOG_TAG, "User came back from viewing events. No need to do anything");
        }
    }

    ///////////////////////////////////////////////
    // Saving user trips
    ///////////////////////////////////////////////

    private void saveUserTrip() {
        // Saving needs a logged-in account. A logged-in user goes straight to the name prompt;
        // anyone else gets a prompt that offers login or cancel.
        PublicAccount publicAccount = AppModuleConfigurator.getSharedInstance()
                .getPublicAccountsController(getActivity()).getPublicAccount();
        if (AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity()).isLoggedIn(publicAccount)) {
            // Proceed to save the user trip
            proceedWithSaveUserTrip();
        }
        else {
            // The user will need to log in before saving
            DialogMessageData config = new DialogMessageData();
            config.setCallbackId(LOGIN_DIALOG_FRAGMENT_CODE);
            config.setTitle(getString(R.string.your511_cannot_save_trip_message_title));
            config.setDetailMessage(getString(R.string.your511_cannot_save_trip_message_detail));
            config.setOKTitle(getString(R.string.your511_cannot_save_trip_login_message));
            config.setShouldHaveCancelOption(true);
            UserMessageDialogFragment loginDialogFragment = UserMessageDialogFragment.newInstance(config);
            loginDialogFragment.setListener(this);
            loginDialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
        }

    }

    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton) {
        // Answers from other dialogs are ignored. OK on the login prompt launches the login
        // activity, whose result comes back under LOGIN_TO_YOUR511_ACTIVITY.
        if (id == LOGIN_DIALOG_FRAGMENT_CODE) {
            if (!isCancelButton) {
                Intent intent = new Intent(getActivity(), PublicAccountsLoginActivity.class);
                startActivityForResult(intent,
                        UserTripsController.UserTripActivityRequestCode.LOGIN_TO_YOUR511_ACTIVITY.getValue());
            }
            else {
                CrcLogger.LOG_INFO(LOG_TAG, "User does not want to log in. Staying here");
            }
        }
    }

    private void proceedWithSaveUserTrip() {
        // The name dialog is prefilled with the trip's current name and uses plain text; its
        // answer arrives in onDataEntryDialogResult.
        DataEntryDialogData dialogData = new DataEntryDialogData();
        dialogData.setTitle(getResources().getString(R.string.your511_save_this_trip_button));
        dialogData.setDetailMessage(getResources().getString(R.string.your511_save_trip_enter_name));
        dialogData.setDefaultValue(m_userTrip.getName() != null ? m_userTrip.getName() : "");
        dialogData.setShouldHaveCancelOption(true);
        dialogData.setIsSecureText(false);
        DataEntryDialogFragment saveDialog = DataEntryDialogFragment.newInstance(dialogData);
        saveDialog.setListener(this);
        saveDialog.show(getFragmentManager(), "DataEntryDialogFragment");
    }

    @Override
    public void onDataEntryDialogResult(boolean isCancelButton, @NotNull String response, @Nullable Intent data) {
        if (!isCancelButton) {
            // isBlank rejects null, empty and whitespace-only names. An accepted name replaces the
            // trip name before the request, so it stays changed in memory even if the save fails.
            if (!StringUtils.isBlank(response)) {
                m_userTrip.setName(response);
                m_saveInProgress = true;
                showProgressDialog(getString(R.string.your511_saving_dialog));
                PublicAccount publicAccount = AppModuleConfigurator.getSharedInstance()
                        .getPublicAccountsController(getActivity()).getPublicAccount();
                UserTripsController controller = AppModuleConfigurator.getSharedInstance()
                        .getUserTripsController(getActivity());
                // The saving dialog and m_saveInProgress are cleared in the UPDATE_TRIP_TGWEB
                // branch of onUserTripActionComplete.
                controller.saveUserTrip(m_userTrip, publicAccount, this);
            }
            else {
                // Show a message stating that the name is required
                DialogMessageData config = new DialogMessageData();
                config.setDetailMessage(getString(R.string.your511_trip_name_required));
                UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
            }
        }
        else {
            CrcLogger.LOG_INFO(LOG_TAG, "User cancelled save");
        }
    }

    ///////////////////////////////////////////////
    // Event along route list adapter
    ///////////////////////////////////////////////

    private class EventsAlongRouteListAdapter extends ArrayAdapter<EventReport> {
        /**
         * The adapter keeps its own list reference, because setEvents swaps only this field.
         * getCount and getItem are overridden to read it instead of the superclass's copy.
         */
        @NotNull private ArrayList<EventReport> m_dataFields = new ArrayList<>(0);
        private boolean m_fetchFailed;
        /**
         * True from construction until the first setEvents, so the empty list reads as loading
         * rather than as no events.
         */
        private boolean m_loadingEvents;

        public EventsAlongRouteListAdapter(@NotNull ArrayList<EventReport> dataFields) {
            // A resource id of 0 is passed because getView inflates its own row layout.
            // getActivity must already be non-null, which holds when the adapter is built in
            // onCreate.
            super(getActivity(), 0, dataFields);
            this.m_dataFields = dataFields;
            m_fetchFailed = false;
            m_loadingEvents = true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.your511_events_along_route_list_item, null);
            }

            // Configure the view for this event
            TextView eventNameTextView = (TextView) convertView.findViewById(R.id.your_511_event_along_route_name);
            final ImageView iconImageView = (ImageView) convertView.findViewById(R.id.your511_event_along_route_icon);
            // Recycled rows may still hold a previous event's icon, so the image is cleared before
            // the new one loads; message rows stay without an icon.
            iconImageView.setImageDrawable(null);

            // Real rows appear only when there are events. Otherwise row 0, the only row getCount
            // reports, shows loading, error or no-events text in that order of precedence.
            if (m_dataFields.size() > 0) {
                EventReport eventReport = getItem(position);

                eventNameTextView.setText(eventReport.getDescriptionHeader());

                if (eventReport.getIconName() != null) {
                    // The icon is loaded in the background into this row's image view, one task
                    // per getView call.
                    new GetEventIconImageAsyncTask(getActivity(), iconImageView).
                            execute(eventReport.getIconName());
                }
                else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "No icon name for event report " + eventReport.getDescriptionHeader());
                }
            }
            else if (position == 0) {
                // Need to consider the case where no events can be found or the user is offline
                if (m_loadingEvents) {
                    eventNameTextView.setText(getString(R.string.your511_loading_events_along_route_message));
                }
                else {
                    if (m_fetchFailed) {
                        eventNameTextView.setText(getString(R.string.your511_loading_events_along_route_error_message));
                    }
                    else {
                        eventNameTextView.setText(getString(R.string.your511_no_events_along_route_message));
                    }
                }
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // For example, zero events give a count of 1 for the message row, while three events
            // give 3.
            int items = m_dataFields.size();

            // If there are no items, return 1 so we can display a message stating that
            // nothing was downloaded
            if (items == 0) {
                items++;
            }
            return items;
        }

        @Override
        public EventReport getItem(int position){
            EventReport eventReport = null;
            // Positions past the list, including the message row on an empty list, return null,
            // which the list click handler skips.
            if (position < m_dataFields.size()) {
                eventReport = m_dataFields.get(position);
            }
            return eventReport;
        }

        public void setEvents(ArrayList<EventReport> events) {
            // The passed list is taken by reference, not copied, and loading ends. Callers still
            // have to call notifyDataSetChanged on the UI thread for the rows to change.
            this.m_dataFields = events;
            m_loadingEvents = false;
        }

        public void setFetchFailed(boolean fetchFailed) {
            // Read only while the list is empty; it chooses the error text over the no-events
            // text.
            m_fetchFailed = fetchFailed;
        }
    }
}
