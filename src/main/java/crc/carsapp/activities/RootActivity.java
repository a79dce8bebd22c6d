/*
 * Runs the app's main map screen. On creation it configures app modules and analytics and handles
 * an incoming account-activation link. When Google Play services are available it also lays out
 * the map with its footer buttons, layer menu, legend and TellMe controls. Button handlers and the
 * show/hide methods keep a set of m_isDisplaying flags in step with the screen, and those flags
 * are saved and replayed when the activity is recreated. Search, trips, settings and TellMe
 * screens are started for a result, and onActivityResult routes each reply by its
 * RootActivityRequestCode. Location updates recenter the map only while the shared follow-me flag
 * is on; dragging or zooming clears it, and the location button or a running TellMe sets it.
 */
package crc.carsapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.geometries.GeoUtils;
import crc.carsapp.R;
import crc.carsapp.adapters.LayerMenuAdapter;
import crc.carsapp.adapters.MapLegendAdapter;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.fragments.DisclaimerDialogFragment;
import crc.carsapp.fragments.MapManagerFragment;
import crc.carsapp.listeners.LayerMenuItemClickListener;
import crc.carsapp.models.googlePlaces.GooglePlaceDetails;
import crc.carsapp.models.routes.RouteShape;
import crc.carsapp.modules.search.SearchActivity;
import crc.carsapp.modules.settings.SettingsActivity;
import crc.carsapp.modules.settings.SettingsDialogFragment;
import crc.carsapp.modules.settings.TravelMode;
import crc.carsapp.modules.tellme.TellMeManager;
import crc.carsapp.modules.tellme.TellMeSessionService;
import crc.carsapp.modules.userTrips.UserTripsActivity;
import crc.carsapp.util.AppModuleConfigurator;
import crc.carsapp.util.ImageCache;
import crc.carsapp.util.MapWrapperLayout;
import crc.carsapp.util.tasks.CheckAPICompatibilityAsyncTask;
import crc.carsapp.views.LegendScrollView;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.publicaccountskit.models.PublicAccountsAuthToken;
import crc.uikit.ChangeVisibilityOnCompleteAnimationListener;
import crc.uikit.DialogMessageData;
import crc.uikit.FadeAnimationOnCompleteListener;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.models.Waypoint;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The main activity for this app. Hosts the {@link MapManagerFragment}.
 */
public class RootActivity extends LocationClientActivity
        implements MapLayerCollection.OnLayerAvailabilityReturnedListener,
        Fetchable.FetchableListener,
        LocationListener {
    private static final String LOG_TAG = "RootActivity";

    /**
     * Both are one second, so setupFollowMe asks the fused provider for an update about every 1000
     * ms and accepts none faster; with follow-me on, the map can recenter about once per second.
     */
    public static final int LOCATION_UPDATE_INTERVAL_MILLS = 1000;
    public static final int LOCATION_UPDATE_FASTEST_INTERVAL_MILLS = 1000;

    /**
     * At most one progress dialog is tracked at a time: showProgressDialog closes the previous one
     * before making a new one, and closeProgressDialog always resets this field to null.
     */
    private ProgressDialog m_progressDialog;

    /**
     * Decides whether onRestart re-runs the layer availability check. onStop sets it true,
     * onActivityResult sets it false, and doCheckLayerAvailability leaves it true only while the
     * check is still running asynchronously.
     */
    private boolean m_shouldCheckLayerAvailability;
    /**
     * These four flags mirror which panel or child screen is open. onSaveInstanceState stores
     * them, and onCreate replays them through the matching show methods when the activity is
     * recreated.
     */
    private boolean m_isDisplayingLayersMenu;
    private boolean m_isDisplayingSearch;
    private boolean m_isDisplayingLegend;
    private boolean m_isDisplayingYour511;
    /**
     * Set to the direction of the last fade animation that animateFadeViews started.
     * dispatchTouchEvent reads it so that a touch fades the buttons back in only while they are
     * faded out.
     */
    private boolean m_areButtonsFaded;

    @Nullable private StickyListHeadersListView m_layerMenuListView;
    /**
     * java.util.Timer runs its tasks on a background thread. For that reason each task here hands
     * its view work back to the main thread, through runOnUiThread or a Handler.
     */
    @Nullable private Timer m_fadeViewsTimer;
    @Nullable private Timer m_hideLegendTimer;

    /**
     * Guards onKeyboardShown so that repeated layout passes with the keyboard up start at most one
     * alert check. Only the alert's two buttons set it back to false.
     */
    private boolean m_displayingKeyboardAlert;
    /**
     * Compared with the live TellMe state when Settings returns, so the map-side running state is
     * applied only to a session that started while Settings was open.
     */
    private boolean m_tellMeRunningAtSettings; // TellMe already ran when Settings opened
    /**
     * Preference key under which the time, in milliseconds, of the last keyboard-alert
     * acknowledgement is stored in the private preference file.
     */
    private static final String KEYBOARD_ALERT_DATE_PREFERENCE_KEY = "KeyboardAlertAck";

    /**
     * Static so that other classes can reach them through analytics() and tracker(). Both are
     * assigned in onCreate, and both are null until the first onCreate has run.
     */
    private static GoogleAnalytics m_analytics;
    private static Tracker m_tracker;

    /**
     * One listener instance is registered with both the private preference file and the default
     * preferences, so a change in either store reaches it. onPause removes it and sets this field
     * to null.
     */
    @Nullable
    private SharedPreferences.OnSharedPreferenceChangeListener m_tellmeListener;

    // FollowMe section
    @Nullable private LocationRequest m_locationRequest;

    /**
     * Filled on the first getLegendView call and reused after that.
     */
    @Nullable
    private RelativeLayout m_legendLayout;

    /**
     * Name of the private preference file. It holds the disclaimer acceptance date and the
     * keyboard alert date, and it is one of the two stores the TellMe startup listener watches.
     */
    public static final String SHARED_PREFERENCES_FILENAME = "CARSAPPPrefs";

    public static GoogleAnalytics analytics() {
        return m_analytics;
    }
    public static Tracker tracker() {
        return m_tracker;
    }

    /**
     * Get the {@link MapManagerFragment} instance associated with this activity.
     * @return The MapManagerFragment instance.
     */
    @NotNull
    public MapManagerFragment getMapManagerFragment() {
        // Looks up the fragment in the R.id.map slot of the main layout. onCreate sets that layout
        // only when Google Play services are available.
        return (MapManagerFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Get the legend view associated with this activity. This method gets hooked up to the view
     * the first time it's called.
     * @return The legend view.
     */
    @NotNull
    public RelativeLayout getLegendView() {
        // The first call finds the layout and wires the legend pager's adapter and scroll listener
        // exactly once. Later calls return the cached view, so the listeners are never attached
        // twice.
        if (m_legendLayout == null) {
            m_legendLayout = (RelativeLayout) findViewById(R.id.legend_layout);

            assert m_legendLayout != null;
            LegendScrollView legendScrollView = (LegendScrollView) findViewById(R.id.legend_pager);
            legendScrollView.setAdapter(new MapLegendAdapter(legendScrollView));
            // The scroll listener keeps the left and right indicators current and restarts the
            // ten-second hide timer when a scroll ends.
            legendScrollView.setScrollListener(new OnLegendScrollListener());
        }

        return m_legendLayout;
    }

    /**
     * Get the layer menu ListView associated with this activity. This method gets hooked up to the
     * view the first time it's called.
     * @return The layer menu ListView.
     */
    public StickyListHeadersListView getLayerMenuListView() {
        // Same lazy pattern as getLegendView: the adapter and item click listener are attached
        // only on the first call, and the cached list view is returned after that.
        if (m_layerMenuListView == null) {
            m_layerMenuListView = (StickyListHeadersListView) findViewById(R.id.layer_menu);

            assert m_layerMenuListView != null;
            LayerMenuAdapter adapter = new LayerMenuAdapter(this);
            m_layerMenuListView.setAdapter(adapter);
            m_layerMenuListView.setOnItemClickListener(new LayerMenuItemClickListener());
        }

        return m_layerMenuListView;
    }

    /**
     * Get the list of views that fade out after a user touches the screen.
     * @return A list of views that can fade out.
     */
    @NotNull
    public List<View> getFadeViews() {
        // The list is rebuilt on every call, so the current follow-me flag decides each time
        // whether the location button fades along with the two zoom buttons.
        ArrayList<View> fadeViews = new ArrayList<>();
        fadeViews.add(findViewById(R.id.map_zoom_in_btn));
        fadeViews.add(findViewById(R.id.map_zoom_out_btn));

        if (AppModuleConfigurator.getSharedInstance().followMe()) {
            fadeViews.add(findViewById(R.id.my_location_btn));
        }

        return fadeViews;
    }

    private void addMapDragListener() {
        MapManagerFragment frag = getMapManagerFragment();
        // Dragging the map turns follow-me off, so onLocationChanged stops recentering it. The
        // location button is also reset to full opacity as the visible way to resume following.
        frag.setOnDragListener(new MapWrapperLayout.OnDragListener() {
            @Override
            public void onDrag(MotionEvent motionEvent) {
                CrcLogger.LOG_INFO(LOG_TAG, "Map drag event detected");
                AppModuleConfigurator.getSharedInstance().setFollowMe(false);
                View myLocationBtn = findViewById(R.id.my_location_btn);
                myLocationBtn.setAlpha(1.0f);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppModuleConfigurator config = AppModuleConfigurator.getSharedInstance();
        // The shared configurator is configured before anything else in onCreate reads it. That
        // includes the follow-me flag and the public accounts controller.
        config.configure(this);

        //Set up analytics
        Fabric.with(this, new Crashlytics());
        // Points CrcLogger at Crashlytics, which Fabric.with has just started.
        CrcLogger.setLogger("Crashlytics");

        // Fills the static analytics fields that analytics() and tracker() expose to the rest of
        // the app.
        m_analytics = GoogleAnalytics.getInstance(this);
        m_tracker = m_analytics.newTracker(R.xml.app_tracker);

        // See if we were invoked with intent.
        Intent intent = this.getIntent();
        Uri intentData = intent.getData();
        if (intentData != null) {
            // Make sure coming from activation link
            String scheme = intentData.getScheme().toLowerCase();
            String host = intentData.getHost().toLowerCase();

            CrcLogger.LOG_INFO(LOG_TAG, "We have intent data in our RootActivity with scheme " + scheme +
                    " and host " + host);

            String expectedScheme = this.getResources().getString(R.string.account_activation_scheme).toLowerCase();
            // An activation link is any http URI whose host equals the account_activation_scheme
            // string resource. Any other link data is logged and ignored.
            if ("http".equals(scheme) && expectedScheme.equals(host)){
                // Activate the account
                String accountId = intentData.getQueryParameter("accountId");
                String activationCode = intentData.getQueryParameter("activationToken");
                CrcLogger.LOG_INFO(LOG_TAG, "Parameters accountId = " + accountId + " and activationToken received");
                // Runs before the Play services check, so an activation link is handled even when
                // the map layout is never shown.
                activateAccount(accountId, activationCode);
            } else {
                CrcLogger.LOG_WARNING(LOG_TAG, "Scheme and Host are not recognized. Ignoring");
            }
        }

        // Without Google Play services no layout is set, so the UI setup, the state restore and
        // the layer check below are all skipped.
        boolean hasGooglePlayServices = checkGooglePlayServicesStatus();
        if (hasGooglePlayServices) {
            setContentView(R.layout.main);

            // UI elements controlled by settings or feature flags.
            showConditionalUI();

            // Hide the footer buttons if the soft keyboard is shown.
            addKeyboardListener();

            // Start TellMe when its related preferences change.
            addTellMeStartupListener();

            addMapDragListener();

            // Configure follow me for the map manager fragment.
            setupFollowMe();

            // A fresh start runs the API compatibility task, the disclaimer or travel-mode prompt,
            // and the layer availability check. A recreated activity skips all three and only
            // restores the open panels.
            if (savedInstanceState == null) {
                new CheckAPICompatibilityAsyncTask(this).execute();
                handleAppStart();
                doCheckLayerAvailability();
            }
            else {
                // If we're being restored from a saved state, then restore state.
                m_isDisplayingSearch = savedInstanceState.getBoolean("isDisplayingSearch");
                // showSearchFields starts SearchActivity, so a restored true flag launches the
                // search screen again.
                if (m_isDisplayingSearch) {
                    showSearchFields();
                }

                m_isDisplayingLayersMenu = savedInstanceState.getBoolean("isDisplayingLayersMenu");
                if (m_isDisplayingLayersMenu) {
                    // Restored panels are shown without animation, so they appear already open.
                    showLayersMenu(false);
                }

                m_isDisplayingLegend = savedInstanceState.getBoolean("isDisplayingLegend");
                if (m_isDisplayingLegend) {
                    showLegend(false);
                }

                m_isDisplayingYour511 = savedInstanceState.getBoolean("isDisplayingYour511");
                if (m_isDisplayingYour511) {
                    // showYour511 starts UserTripsActivity again for a result.
                    showYour511();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Starts the five-second countdown, so the zoom and location buttons fade out five seconds
        // after the screen becomes visible unless a touch restarts it.
        startFadeAnimationTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (m_hideLegendTimer != null) {
            m_hideLegendTimer = null;
        }
        // Cancelling stops the fade timer's background thread while the activity is not visible;
        // onStart creates a new one.
        if (m_fadeViewsTimer != null) {
            m_fadeViewsTimer.cancel();
            m_fadeViewsTimer = null;
        }

        // Marks that the screen was stopped, so onRestart re-runs the layer availability check
        // unless onActivityResult has set this back to false.
        m_shouldCheckLayerAvailability = true;
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        // The TellMe startup listener is active only between onResume and onPause, so preference
        // changes made while the screen is in the background do not start TellMe from here.
        removeTellMeStartupListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addTellMeStartupListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only after a stop that kept the flag set does the activity recheck layer availability
        // and tell the map fragment that it restarted.
        if (m_shouldCheckLayerAvailability) {
            doCheckLayerAvailability();
            getMapManagerFragment().onActivityRestart();
        }
    }

    @Override
    protected void onDestroy() {
        // Before super.onDestroy: the map fragment's onDestroy drops the shared collection, which
        // must not be built again here.
        MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(this);
        mapLayerCollection.removeLayerAvailabilityListener();

        // Dismisses any progress dialog still showing, so it does not outlive the activity's
        // window.
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This method is called when we get a result back from an activity started for a result.
        m_shouldCheckLayerAvailability = false;
        // The request code tells which child screen replied; each branch first clears that
        // screen's display flag where one exists, then handles its result code.
        if (requestCode == RootActivityRequestCode.YOUR_511_ACTIVITY.getValue()) {
            closeYour511();
        }
        else if (requestCode == RootActivityRequestCode.SEARCH_ACTIVITY.getValue()) {
            closeSearchFields();
            // A Your511 route choice goes straight on to the trips screen. Zoom, roadway and
            // cancel results stay on the map.
            if (resultCode == SearchActivity.SearchActivityResultCode.PICK_A_ROUTE.getValue()) {
                showYour511();
            }
            else if (resultCode == SearchActivity.SearchActivityResultCode.ZOOM_TO_PLACE.getValue()) {
                if (data != null) {
                    // Our search provided a place. Make sure to see if our search provided a
                    // route or at least a location.
                    LatLngBounds bounds = null;
                    LatLng location = null;

                    GooglePlaceDetails googlePlaceDetails = data.getParcelableExtra("placeDetails");
                    if (googlePlaceDetails != null) {
                        bounds = googlePlaceDetails.getBounds();
                        location = googlePlaceDetails.getLocation();
                    }

                    // Place bounds take priority over the place location, and a waypoint is read
                    // only when the place details gave neither. zoomToAPlace then picks fitBounds,
                    // setCenter, or an error log.
                    if (bounds == null && location == null) {
                        Waypoint waypoint = data.getParcelableExtra("waypoint");
                        if (waypoint != null) {
                            location = waypoint.getCoordinate();
                        }
                    }

                    zoomToAPlace(bounds, location);
                }
                else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "No intent data passed back from zoom to a place!");
                }
            }
            // Search chose a roadway to highlight.
            else if (resultCode == SearchActivity.SearchActivityRequestCode.CHOOSE_ROADWAY.getValue()) {
                if (data != null) {
                    // fips falls back to 0 when the extra is missing.
                    int fips = data.getIntExtra("fips", 0);
                    String routeDesignator = data.getStringExtra("routeDesignator");

                    highlightRoadway(fips, routeDesignator);
                }
                else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "No intent data passed back from Choose a Roadway.");
                }
            }
            else if (resultCode == SearchActivity.SearchActivityResultCode.SEARCH_CANCELLED.getValue()) {
                CrcLogger.LOG_INFO(LOG_TAG, "Search was cancelled. Just showing our map now");
            }
        }
        else if (requestCode == RootActivityRequestCode.TELL_ME_ACTIVITY.getValue()) {
            // Both TellMe screens answer 101 to stop the session and 102 to return to the map with
            // it still running. Any other code leaves the TellMe state as it was.
            if (resultCode == 101) {
                stopTellMe();
            }
            else if (resultCode == 102) {
                // Adjust our map button so user knows still running.
                setTellMeButtonColor(getResources().getColor(R.color.tellme_active_button));
                CrcLogger.LOG_INFO(LOG_TAG, "User tapped map button. Keep TellMe running.");
            }
        }
        else if (requestCode == RootActivityRequestCode.LARGE_TEXT_TELL_ME_ACTIVITY.getValue()) {
            // Handled exactly like the standard TellMe screen above.
            if (resultCode == 101) {
                stopTellMe();
            }
            else if (resultCode == 102) {
                // Adjust our map button so user knows still running.
                setTellMeButtonColor(getResources().getColor(R.color.tellme_active_button));
                CrcLogger.LOG_INFO(LOG_TAG, "User tapped map button. Keep TellMe running.");
            }
        }
        else if (requestCode == RootActivityRequestCode.SETTINGS_ACTIVITY.getValue()) {
            CrcLogger.LOG_INFO(LOG_TAG, "Settings activity has finished");
            // TellMe may have been started from Settings (travel mode Driver).
            if (TellMeSessionService.isCurrentlyRunning() && !m_tellMeRunningAtSettings) {
                showTellMeRunning();
            }
        }
    }

    /**
     * This method is called in response to the user having completed a non-advanced search,
     * searching for "Zoom to a place" and sending us the GooglePlaceDetails for the search.
     * @param bounds The bounds that the user searched from Google Places.
     * @param location The location that the user searched from Google Places.
     */
    private void zoomToAPlace(@Nullable LatLngBounds bounds, @Nullable LatLng location) {
        MapManagerFragment mapManagerFragment = getMapManagerFragment();
        // Clears any highlighted roadway first, so an earlier highlight does not stay drawn over
        // the new place.
        mapManagerFragment.removeHighlightedRoadPolylines();

        // Bounds win when both are given. A bare location is centred at the fixed zoom level 11,
        // and the move is animated.
        if (bounds != null) {
            // Zoom and animate to the resulting bounds.
            mapManagerFragment.fitBounds(bounds, true);
        }
        else if (location != null) {
            // They wanted to zoom to a location, so just zoom to the location.
            mapManagerFragment.setCenter(location, 11.0f, true);
        }
        else {
            CrcLogger.LOG_ERROR(LOG_TAG, "No bounds or location to use for our zoom to a place");
        }
    }

    /**
     * This method is called in response to the user having completed a non-advanced search,
     * zoom to a road, and sending us the FIPS and ID of the route shape.
     * @param fips The FIPS of the route selected.
     * @param routeDesignator The ID of the route selected. Example: "I-93".
     */
    private void highlightRoadway(int fips, @NotNull String routeDesignator) {
        // The route is drawn once the fetch completes.
        RouteShape routeShape = new RouteShape(fips, routeDesignator);
        // The activity registers itself as the listener, so the shape reaches onFetchableUpdate
        // when the fetch succeeds and onFetchableFailure only logs the error code.
        routeShape.addListener(this);
        routeShape.fetch(this);
    }

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data) {
        // This method is called when an asynchronous request, like a RouteShape fetch, completes.
        if (fetchable instanceof RouteShape) {
            // The instanceof check skips fetchables of other types that report to this listener.
            getMapManagerFragment().highlightRouteShape((RouteShape) fetchable);
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {
        // This method is called when an asynchronous request fails.
        if (fetchable instanceof RouteShape) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of route shape failed. Error code is " + errorCode);
        }
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state for activity destroyed during background processing.
        outState.putBoolean("isDisplayingSearch", m_isDisplayingSearch);
        outState.putBoolean("isDisplayingLayersMenu", m_isDisplayingLayersMenu);
        outState.putBoolean("isDisplayingLegend", m_isDisplayingLegend);
        outState.putBoolean("isDisplayingYour511", m_isDisplayingYour511);
        outState.putBoolean("shouldCheckLayerAvailability", m_shouldCheckLayerAvailability);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Frees the shared image cache when the system reports low memory; later image use refills
        // it.
        ImageCache imageCache = ImageCache.getSharedInstance();
        imageCache.clear();
    }

    @Override
    public void onBackPressed() {
        // Back first closes search, then Your511, and only then falls through to the default,
        // which finishes the activity.
        if (m_isDisplayingSearch) {
            closeSearchFields();
        }
        else if (m_isDisplayingYour511) {
            closeYour511();
        }
        else {
            // Otherwise let super handle this.
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NotNull MotionEvent ev) {
        // Touching the screen should show the faded buttons again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (m_areButtonsFaded) {
                animateFadeViews(false);
            }

            startFadeAnimationTimer();
        }

        return super.dispatchTouchEvent(ev);
    }

    public void searchButtonClick(View v) {
        // Hide the layers menu if necessary.
        hideLayersMenu(true);
        // Hide legend if necessary
        hideLegend(true);
        // Other panels are closed before toggling search, so at most one panel is open at a time.
        if (m_isDisplayingSearch) {
            closeSearchFields();
        }
        else {
            showSearchFields();
        }
    }

    public void layerButtonClick(View v) {
        closeSearchFields();
        hideLegend(true);
        // The toggle reads the list view's actual visibility rather than m_isDisplayingLayersMenu,
        // so it follows what is on screen even mid-animation.
        if (getLayerMenuListView().getVisibility() != View.VISIBLE) {
            showLayersMenu(true);
        }
        else {
            hideLayersMenu(true);
        }
    }

    public void legendButtonClick(View v) {
        closeSearchFields();
        hideLayersMenu(true);
        // Like the layer toggle, this reads the legend's real visibility to decide between show
        // and hide.
        if (getLegendView().getVisibility() != View.VISIBLE) {
            showLegend(true);
        }
        else {
            hideLegend(true);
        }
    }

    public void tellMeButtonClick(View v) {
        // Toggles on the live service state, so the button stops a session started from anywhere,
        // including Settings or the preference listener.
        if (TellMeSessionService.isCurrentlyRunning()) {
            stopTellMe();
        }
        else {
            startTellMe();
        }
    }

    public void your511ButtonClick(View v) {
        // Hide the layers menu if necessary.
        hideLayersMenu(true);
        // Hide legend if necessary
        hideLegend(true);
        if ( m_isDisplayingYour511 == false ) {
            showYour511();
        }
        else {
            closeYour511();
        }
    }

    public void locationButtonClick( View v ) {
        // Uses the fused provider's last known location instead of waiting for a new fix. A
        // missing location permission is logged and then treated the same as having no location.
        GoogleApiClient locationClient = getLocationClient();

        Location currentLocation = null;
        try {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        } catch (SecurityException e) {
            CrcLogger.LOG_ERROR(LOG_TAG,"Unable to determine current location as user has not granted permission");
        }

        // Whichever branch runs, follow-me is switched on afterwards. So when no location was
        // found here, a later update through onLocationChanged can still recenter the map.
        if (currentLocation != null)
        {
            LatLng currentLatLng = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
            MapManagerFragment mapManagerFragment = getMapManagerFragment();
            mapManagerFragment.setCenter(currentLatLng, true);
        }
        else {
            // Didn't find the location, can't setCenter of map. Let the user know with dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cannot_find_location_title)
                    .setMessage(R.string.cannot_find_location_body)
                    .setPositiveButton(R.string.cannot_find_location_button, null).show();
        }

        // Turn follow me back on
        AppModuleConfigurator.getSharedInstance().setFollowMe(true);
        CrcLogger.LOG_INFO(LOG_TAG, "User requested current location. Follow me is turned back on");
    }

    public void zoomInButtonClick(View v) {
        // User has indicated they want to zoom. Disable follow me.
        AppModuleConfigurator.getSharedInstance().setFollowMe(false);
        // Zoom to the map manager fragment
        MapManagerFragment mapManagerFragment = getMapManagerFragment();
        mapManagerFragment.zoomIn();
    }

    public void zoomOutButtonClick(View v) {
        // User has indicated they want to zoom. Disable follow me.
        AppModuleConfigurator.getSharedInstance().setFollowMe(false);

        // Zoom to the map manager fragment
        MapManagerFragment mapManagerFragment = getMapManagerFragment();
        mapManagerFragment.zoomOut();
    }

    public void settingsButtonClick(View v) {
        // Records whether TellMe was running before Settings opens; the SETTINGS_ACTIVITY result
        // handler compares it with the state on return.
        m_tellMeRunningAtSettings = TellMeSessionService.isCurrentlyRunning();
        Intent startSettingsView = new Intent(this, SettingsActivity.class);
        startActivityForResult(startSettingsView, RootActivityRequestCode.SETTINGS_ACTIVITY.getValue());
    }

    public void showSearchFields() {
        hideLayersMenu(true);
        hideLegend(true);
        // The flag is set before launching, so a back press, a save or a recreation while
        // SearchActivity is up sees search as open. onActivityResult clears it through
        // closeSearchFields.
        m_isDisplayingSearch = true;

        Intent startSearchViewIntent = new Intent(this, SearchActivity.class);
        startActivityForResult(startSearchViewIntent, RootActivityRequestCode.SEARCH_ACTIVITY.getValue());
    }

    public void closeSearchFields() {
        // Search lives in a separate activity, so closing here only clears the flag.
        m_isDisplayingSearch = false;
    }

    public void showYour511() {
        // Set before launching for the same reason as in showSearchFields; closeYour511 clears it
        // when the trips screen returns.
        m_isDisplayingYour511 = true;

        // Start the new UserTripsActivity
        Intent startUserTripsActivity = new Intent(this, UserTripsActivity.class);
        startActivityForResult(startUserTripsActivity, RootActivityRequestCode.YOUR_511_ACTIVITY.getValue());
    }

    public void closeYour511() {
        m_isDisplayingYour511 = false;
    }

    public void showProgressDialog() {
        // Closes the previous dialog first, so repeated calls never stack dialogs.
        closeProgressDialog();

        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setIndeterminate(true);
        String message = this.getString(R.string.loading_dialog_message);
        m_progressDialog.setMessage(message);
        m_progressDialog.show();
    }

    public void closeProgressDialog() {
        if (m_progressDialog != null) {
            if (m_progressDialog.isShowing()) {
                m_progressDialog.dismiss();
            }
        }
        m_progressDialog = null;
    }

    public void updateMapScaleViewText() {
        MapManagerFragment mapFragment = getMapManagerFragment();
        // Runs only once the map is ready, because it reads the camera's centre latitude and zoom.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady( GoogleMap googleMap) {
                TextView mapScaleView = (TextView) findViewById(R.id.map_scale_view);
                double mapScaleViewPoints = (double) mapScaleView.getWidth();

                // Get center latitude of map
                CameraPosition camera = googleMap.getCameraPosition();

                // Get number of screen points from our application.
                final double meters = 1609.34;
                // 1609.34 m is one statute mile, so this is GeoUtils' screen-point length of a
                // mile at the camera's centre latitude and zoom.
                double screenPoints = GeoUtils.getScreenPointsForDistanceAtLatitudeAndZoom(meters, camera.target.latitude, camera.zoom);

                // Multiply by density to get scale to screen points.
                float localDensity = getResources().getDisplayMetrics().scaledDensity;
                // Multiplying by scaledDensity puts the mile length in the same pixel units as the
                // scale view's width.
                screenPoints *= localDensity;

                // Get number of miles per screen points.
                // Get miles that fits in view of map view.
                double miles = mapScaleViewPoints / screenPoints;
                String mapScale;
                // Exactly 1.0 mile takes the feet branch and shows "5280.0 ft". Half a mile shows
                // "2640.0 ft".
                if (miles > 1.0 ) {
                    mapScale = String.format("%.1f mi",miles);
                }
                else {
                    double feet = miles * 5280;
                    mapScale = String.format("%.1f ft",feet);
                }
                mapScaleView.setText(mapScale);
            }
        });
    }

    /**
     * This method is called when our {@link MapLayerCollection} has finished fetching layer
     * availability. We select all of the fallback layers in the MapLayerCollection and show the
     * legend.
     * @param mapLayerCollection The MapLayerCollection that we're checking layer availability for.
     */
    @Override
    public void onMapLayerCollectionAvailabilityReturned(@NotNull MapLayerCollection mapLayerCollection) {
        // This is where the asynchronous path of doCheckLayerAvailability ends. It selects the
        // fallback layers, drops the loading dialog, and shows the legend just as the synchronous
        // path does.
        mapLayerCollection.selectFallbackLayers(this);
        closeProgressDialog();

        showLegend(true);
    }

    /**
     * Show buttons for features that are available.
     */
    private void showConditionalUI() {
        // Only show the settings button if the settings activity can be displayed.
        if (SettingsActivity.canDisplaySettingsActivity(this)) {
            // The settings and TellMe buttons are made visible only when their checks pass;
            // otherwise they keep whatever visibility the layout gives them.
            View settingsButton = findViewById(R.id.settings_btn);
            settingsButton.setVisibility(View.VISIBLE);
        }

        // Hide TellMe if feature flag set that way
        if ( AppModuleConfigurator.isTellMeEnabled(this) ) {
            View tellMeButton = findViewById(R.id.tellme_button);
            tellMeButton.setVisibility(View.VISIBLE);

            // White marks an idle TellMe button. A service still running from an earlier session
            // gets the active colour instead.
            int color = Color.WHITE;
            // TellMe process could still be running
            if (TellMeSessionService.isCurrentlyRunning() )
            {
                color = getResources().getColor(R.color.tellme_active_button);
            }
            setTellMeButtonColor(color);
        }
        // Hide Your511 if feature flag set that way
        if ( AppModuleConfigurator.isYour511Enabled(this) ) {
            View your511Button = findViewById(R.id.your511_button);
            your511Button.setVisibility(View.VISIBLE);
            // Initialize the public accounts controller.
            AppModuleConfigurator sharedConfig = AppModuleConfigurator.getSharedInstance();
            sharedConfig.getPublicAccountsController(this);
        }
    }

    private void addKeyboardListener() {
        // ContentView is the root view of the layout of this activity
        final View view = findViewById(R.id.main_layout);
        // The layout listener runs on every layout pass of the main layout. Its callback compares
        // the root view's height with the layout's height to decide whether the soft keyboard is
        // up.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: with a 1920 px root and an 1100 px main layout the difference is 820,
                // above 100, so the keyboard is treated as shown. A difference of 0 means hidden.
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    onKeyboardShown();
                }
                else {
                    onKeyboardHidden();
                }
            }
        });
    }

    /**
     * Add shared preference listener for HasTellMeRunPreviously and travelModeSetting
     */
    private void addTellMeStartupListener () {
        // A listener is built only when none exists. onPause nulls the field, so each resume
        // builds a new listener, and one that unregistered itself gets registered again.
        if ( m_tellmeListener == null )
        {
            final RootActivity activity = this;
            m_tellmeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    if ( s.equals("HasTellMeRunPreviously") )
                    {
                        // TellMe starts once HasTellMeRunPreviously reports true. The listener
                        // then leaves only the store that reported the change; the other store
                        // keeps it until onPause.
                        if (TellMeManager.hasTellMeRunPreviously(activity) ) {
                            startTellMe();
                            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                        }
                    }
                    else if ( s.equals("pref_travelModeSetting") )
                    {
                        // Unlike the key above, this case stays registered, so each change of
                        // pref_travelModeSetting that leaves the mode at DRIVER calls startTellMe
                        // again.
                        if ( TravelMode.getCurrentTravelMode(activity) == TravelMode.DRIVER )
                        {
                            startTellMe();
                        }
                    }
                }
            };
        }
        SharedPreferences appPrefs = this.getSharedPreferences(SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
        // The same instance goes to both stores, so a matching key from either one reaches the
        // listener.
        appPrefs.registerOnSharedPreferenceChangeListener(m_tellmeListener);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs.registerOnSharedPreferenceChangeListener(m_tellmeListener);
    }

    private void removeTellMeStartupListener () {
        if ( m_tellmeListener != null )
        {
            SharedPreferences appPrefs = this.getSharedPreferences(SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
            appPrefs.unregisterOnSharedPreferenceChangeListener(m_tellmeListener);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPrefs.unregisterOnSharedPreferenceChangeListener(m_tellmeListener);
        }
        // Reset even when it was already null, so the next addTellMeStartupListener always starts
        // from a fresh listener.
        m_tellmeListener = null;
    }

    private void showLayersMenu(boolean shouldAnimate) {
        // Close other views if necessary.
        hideLegend(shouldAnimate);
        closeSearchFields();

        StickyListHeadersListView listView = getLayerMenuListView();
        if (shouldAnimate) {
            showWithAnimation(listView, R.anim.slide_up);
        }
        else {
            listView.setVisibility(View.VISIBLE);
        }

        // Tint the layer button so the user knows the layer menu is open.
        LinearLayout layerMenuButton = (LinearLayout) findViewById(R.id.layer_button);
        int selectedButtonColor = getResources().getColor(R.color.footer_btn_tint_color);
        // Tints every image and text child of the layer button; hideLayersMenu resets them to
        // white.
        setFooterButtonTintColor(layerMenuButton, selectedButtonColor);

        // Change state.
        m_isDisplayingLayersMenu = true;
    }

    public void hideLayersMenu(boolean shouldAnimate) {
        // Safe to call when the menu is already hidden: hideWithAnimation acts only on a VISIBLE
        // view, and the tint and flag are simply reset again.
        StickyListHeadersListView listView = getLayerMenuListView();
        if (shouldAnimate) {
            hideWithAnimation(listView, R.anim.slide_down);
        }
        else {
            listView.setVisibility(View.INVISIBLE);
        }

        // Clear the tinted layer button to indicate we're back to the map.
        LinearLayout layerMenuButton = (LinearLayout) findViewById(R.id.layer_button);
        int clearColor = Color.WHITE;
        setFooterButtonTintColor(layerMenuButton, clearColor);

        // Change state.
        m_isDisplayingLayersMenu = false;
    }

    /**
     * This method shows the legend.
     * @param shouldAnimate If we should animate the opening of the legend.
     */
    private void showLegend(boolean shouldAnimate) {
        // Hide other views if they're open.
        hideLayersMenu(shouldAnimate);
        closeSearchFields();

        RelativeLayout legendLayout = getLegendView();
        if (shouldAnimate) {
            showWithAnimation(legendLayout, R.anim.slide_up);
        }
        else {
            legendLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout legendButton = (LinearLayout) findViewById(R.id.legend_button);
        int selectedButtonColor = getResources().getColor(R.color.footer_btn_tint_color);
        setFooterButtonTintColor(legendButton, selectedButtonColor);

        m_isDisplayingLegend = true;

        // Each show restarts the ten-second auto-hide and recomputes the scroll indicators for the
        // legend's current scroll position.
        startHideLegendTimer();
        hideScrollIndicatorsIfNeeded();
    }

    private void startHideLegendTimer() {
        // Cancelling any pending hide first means only the newest schedule can fire, so a legend
        // scroll that ends pushes the hide back another ten seconds.
        if (m_hideLegendTimer != null) {
            m_hideLegendTimer.cancel();
        }

        // The Handler is bound to the calling thread's looper, so the hide posted from the timer
        // thread runs on the UI thread when this is called from there.
        final Handler handler = new Handler();
        m_hideLegendTimer = new Timer();
        m_hideLegendTimer.schedule( new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLegend(true);
                    }
                });
            }
        }, 10000);
    }

    /**
     * Cancelling and nulling the timer means that a hide done early, by a button or another panel,
     * is not followed by a second hide later.
     */
    private void hideLegend(boolean shouldAnimate) {
        RelativeLayout legendLayout = getLegendView();
        if (shouldAnimate) {
            hideWithAnimation(legendLayout, R.anim.slide_down);
        }
        else {
            legendLayout.setVisibility(View.INVISIBLE);
        }

        LinearLayout legendButton = (LinearLayout) findViewById(R.id.legend_button);
        int clearColor = Color.WHITE;
        setFooterButtonTintColor(legendButton, clearColor);

        m_isDisplayingLegend = false;

        if (m_hideLegendTimer != null) {
            m_hideLegendTimer.cancel();
            m_hideLegendTimer = null;
        }
    }

    private void hideWithAnimation(@NotNull View view, int animationResourceId) {
        int visibility = view.getVisibility();
        // Only a VISIBLE view is animated. The completion listener sets it to INVISIBLE after the
        // slide, so the view stays drawn while it moves out.
        if (visibility == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, animationResourceId);
            animation.setAnimationListener(new ChangeVisibilityOnCompleteAnimationListener(view, View.INVISIBLE));
            view.startAnimation(animation);
        }
    }

    private void showWithAnimation(@NotNull View view, int animationResourceId) {
        int visibility = view.getVisibility();
        // Only an INVISIBLE view is animated in; a GONE or already visible view is left alone.
        // Visibility is set before starting, so the slide-in is actually drawn.
        if (visibility == View.INVISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, animationResourceId);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    private void handleAppStart() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
        // -1 means the disclaimer has never been accepted. On such a first launch only the
        // disclaimer appears, and the travel-mode dialog is skipped on that start.
        long acceptedDisclaimerDate = sharedPreferences.getLong("AcceptedDisclaimerDate", -1);
        if (acceptedDisclaimerDate == -1) {
            doDisclaimer();
        }
        else {
            showTravelModeDialog();
        }
    }

    private void doDisclaimer() {
        DisclaimerDialogFragment disclaimerDialogFragment = DisclaimerDialogFragment.newInstance();
        disclaimerDialogFragment.show(getSupportFragmentManager(), "disclaimerDialog");
    }

    private void doCheckLayerAvailability() {
        // See if we're checking layer availability synchronously or asynchronously.
        MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(this);
        // checkLayerAvailability either finishes at once or starts an asynchronous request, and
        // isCheckingLayerAvailability tells which. The asynchronous case ends in
        // onMapLayerCollectionAvailabilityReturned.
        mapLayerCollection.checkLayerAvailability(this, this);

        // Show the progress dialog while layer availability is still being checked.
        if (mapLayerCollection.isCheckingLayerAvailability()) {
            // Staying true while the check runs makes onRestart start it again if the activity
            // stops before the result arrives.
            m_shouldCheckLayerAvailability = true;
            showProgressDialog();
        }
        else {
            m_shouldCheckLayerAvailability = false;
            closeProgressDialog();

            // If we didn't kick off an asynchronous request for layer availability, then show the
            // legend.
            showLegend(true);
        }
    }

    private void onKeyboardShown() {
        // The footer buttons are hidden every time the keyboard is detected; onKeyboardHidden
        // shows them again.
        findViewById(R.id.footer_buttons).setVisibility(View.INVISIBLE);

        if (!m_displayingKeyboardAlert) {
            m_displayingKeyboardAlert = true;

            final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
            long now = (new Date()).getTime();
            long dateOfLastWarning = sharedPreferences.getLong(KEYBOARD_ALERT_DATE_PREFERENCE_KEY, 0);
            long interval = this.getResources().getInteger(R.integer.keyboard_alert_interval);
            // The stored time and the resource interval are compared as a millisecond difference.
            // When nothing is stored the value defaults to 0, so the alert shows on the first
            // keyboard appearance.
            if ((now - dateOfLastWarning) > interval) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.keyboard_message_title);
                alertBuilder.setMessage(R.string.keyboard_message_text);
                alertBuilder.setPositiveButton(R.string.keyboard_message_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Date date = new Date();
                        long time = date.getTime();

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Only the positive button records the acknowledgement time. The negative
                        // button hides the keyboard without saving, so the alert can return at the
                        // next check.
                        editor.putLong(KEYBOARD_ALERT_DATE_PREFERENCE_KEY, time);
                        editor.apply();

                        m_displayingKeyboardAlert = false;
                    }
                });

                alertBuilder.setNegativeButton(R.string.keyboard_message_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(findViewById(R.id.main_layout).getWindowToken(), 0);

                        m_displayingKeyboardAlert = false;
                    }
                });

                alertBuilder.show();
            }
        }
    }

    private void onKeyboardHidden() {
        findViewById(R.id.footer_buttons).setVisibility(View.VISIBLE);
    }

    private void hideScrollIndicatorsIfNeeded() {
        LegendScrollView scrollView = (LegendScrollView) findViewById(R.id.legend_pager);
        // The pager's content offset decides which scroll indicators show.
        int scroll = scrollView.getContentOffset();

        ImageView leftIndicator = (ImageView) findViewById(R.id.legend_scroll_indicator_left);
        ImageView rightIndicator = (ImageView) findViewById(R.id.legend_scroll_indicator_right);

        int leftIndicatorVisibility = scroll > 0 ? View.VISIBLE : View.GONE;
        // Example: a 400 px pager over 1000 px of content at offset 600 gives 1000, which is not
        // less than 1000, so the right indicator is GONE. At offset 0 the left one is GONE.
        int rightIndicatorVisibility = (scroll + scrollView.getWidth()) < scrollView.getContentWidth() ? View.VISIBLE : View.GONE;

        leftIndicator.setVisibility(leftIndicatorVisibility);
        rightIndicator.setVisibility(rightIndicatorVisibility);
    }

    private void startFadeAnimationTimer() {
        // Cancelling the old timer first means only the last touch's countdown can fade the
        // buttons.
        if (m_fadeViewsTimer != null) {
            m_fadeViewsTimer.cancel();
        }

        m_fadeViewsTimer = new Timer();

        m_fadeViewsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                animateFadeViews(true);
                m_fadeViewsTimer = null;
            }
        }, 5000);
    }

    private void animateFadeViews(final boolean fadeOut) {
        // Called from the timer thread as well as the UI thread, so the animations always run
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (View view : getFadeViews()) {
                    int animationId = fadeOut ? R.anim.fade_out : R.anim.fade_in;
                    Animation fadeAnimation = AnimationUtils.loadAnimation(RootActivity.this, animationId);
                    fadeAnimation.setAnimationListener(new FadeAnimationOnCompleteListener(view, fadeOut));
                    view.startAnimation(fadeAnimation);
                }

                // The flag is set after the animations start, so it records the direction asked
                // for, not whether the animations have finished.
                m_areButtonsFaded = fadeOut;
            }
        });
    }

    private void showTravelModeDialog() {
        // The travel mode dialog is shown only when TravelMode reports that a mode can be
        // selected.
        if (TravelMode.canSelectTravelMode(this)) {
            SettingsDialogFragment newFragment = SettingsDialogFragment.newInstance();
            newFragment.show(getSupportFragmentManager(), "SettingsDialogFragment");
        }
    }

    private void setFooterButtonTintColor(@NotNull ViewGroup buttonLayout, int color) {
        // This can set the colors of the views inside either a LinearLayout or a RelativeLayout.
        for (int i = 0; i < buttonLayout.getChildCount(); i++) {
            View childView = buttonLayout.getChildAt(i);
            if (childView instanceof ImageView) {
                ImageView imageView = (ImageView)childView;
                imageView.setColorFilter(color);
            }
            else if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                textView.setTextColor(color);
            }
        }
    }

    private void startTellMe() {
        // The running state is applied only when TellMeManager reports that the service started; a
        // failure is just logged.
        if ( TellMeManager.startTellMe(this) ) {
            showTellMeRunning();
        }
        else {
            // TODO: Service failed to start. Consider a user alert.
            CrcLogger.LOG_ERROR(LOG_TAG,"Unable to start TellMe Service");
        }
    }

    /** The map's side of a running TellMe: the button's running colour, the knowledge cone, follow me. */
    private void showTellMeRunning() {
        setTellMeButtonColor(getResources().getColor(R.color.tellme_active_button));
        // The map fragment receives knowledge cone updates while the session runs; stopTellMe
        // removes it and clears the drawn polygon.
        TellMeSessionService.setKnowledgeConeListener(getMapManagerFragment());
        // Follow the user's location while TellMe is running.
        AppModuleConfigurator.getSharedInstance().setFollowMe(true);
    }

    private void stopTellMe() {
        // TellMe service running and needs to stop.
        TellMeManager.stopTellMe(this);
        // Undoes showTellMeRunning: the listener is removed before the polygon is cleared, and the
        // button goes back to white. Follow-me is left as it is.
        TellMeSessionService.setKnowledgeConeListener(null);
        MapManagerFragment mapFragment = getMapManagerFragment();
        if ( mapFragment != null )
        {
            mapFragment.clearKnowledgeConePolygon();
        }
        setTellMeButtonColor(Color.WHITE);
    }

    private void setTellMeButtonColor( int color) {
        // Both the TellMe image and its label take the same colour, matching how footer buttons
        // are tinted.
        ImageView imageView = (ImageView) findViewById(R.id.tellme_button_image);
        imageView.setColorFilter(color);
        TextView tellMeTextView = (TextView) findViewById(R.id.tellme_button_text);
        tellMeTextView.setTextColor(color);
    }

    private void activateAccount( @NotNull String accountId, @NotNull String activationToken)
    {
        CrcLogger.LOG_INFO(LOG_TAG, "Received an account activation request for accountId = " + accountId);
        AppModuleConfigurator config = AppModuleConfigurator.getSharedInstance();
        PublicAccountsController controller = config.getPublicAccountsController(this);
        PublicAccountsAuthToken authToken = controller.getPublicAccount().getAuthToken();
        PublicAccount publicAccount = controller.getPublicAccount();

        // Activation is skipped only when the link's accountId matches the stored token's id and
        // the controller reports that account as active.
        if ( accountId.equals(authToken.getId()) && controller.isAccountActive(publicAccount))
        {
            // Account appears to be active we won't update any further
            CrcLogger.LOG_INFO(LOG_TAG, "Account is already active. Not requesting activation again");
        }
        else
        {
            // The id arrives as text from the link's query and is parsed to an int for the
            // controller. The reply comes back through OnPublicAccountActionListener.
            int accountIdInt = Integer.parseInt(accountId);
            OnPublicAccountActionListener listener = new OnPublicAccountActionListener();
            controller.activatePublicAccount(accountIdInt, activationToken, listener, this);
        }
    }

    /**
     * Connects legend pager events to the indicator and timer logic: scrolling and loading
     * recompute the arrows, and the end of a scroll restarts the ten-second hide.
     */
    private class OnLegendScrollListener implements LegendScrollView.OnLegendScrollListener {
        @Override
        public void onScroll(@NotNull LegendScrollView view, int l, int t) {
            hideScrollIndicatorsIfNeeded();
        }

        @Override
        public void onScrollEnd(@NotNull LegendScrollView view) {
            startHideLegendTimer();
        }

        @Override
        public void onLoad(@NotNull LegendScrollView view) {
            hideScrollIndicatorsIfNeeded();
        }
    }

    private class OnPublicAccountActionListener implements PublicAccountsController.OnPublicAccountActionListener
    {
        @Override
        public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, final boolean successful, @NotNull final String errorMessage) {
            // Only activation replies are shown. The dialog is built on the UI thread: success
            // shows a fixed message, failure shows the error message supplied by the controller.
            if (action == PublicAccountsController.PublicAccountsAction.ACTIVATE_ACCOUNT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMessageData config = new DialogMessageData();
                        if (successful) {
                            config.setDetailMessage(getResources().getString(R.string.your511_account_activation_successful_message));
                        } else {
                            config.setDetailMessage(errorMessage);
                        }
                        UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
                        dialog.show(getSupportFragmentManager(), "UserMessageDialogFragment");
                    }
                });
            }
        }
    }

    /**
     * Setup for FollowMe mode
     */
    private void setupFollowMe ()
    {
        // The request is built once and kept; onConnected hands it to the fused provider when the
        // location client connects.
        if ( m_locationRequest == null ) {
            m_locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(LOCATION_UPDATE_INTERVAL_MILLS)
                    .setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL_MILLS);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        assert m_locationClient != null;
        assert m_locationRequest != null;
        try {
            // Updates go to this activity's onLocationChanged. A denied permission and an
            // IllegalStateException are both logged, and no updates are requested.
            LocationServices.FusedLocationApi.requestLocationUpdates(m_locationClient, m_locationRequest, this);
        } catch (SecurityException e) {
            CrcLogger.LOG_ERROR(LOG_TAG,"Unable to determine location as user has not granted permission");
        } catch (IllegalStateException e) {
            CrcLogger.LOG_ERROR(LOG_TAG,"IllegalStateException caught when trying to request location updates");
        }
    }

    @Override
    public void onLocationChanged(@NotNull Location location) {
        // Updates are ignored while follow-me is off, so the map moves only after the location
        // button or TellMe turns it back on.
        if ( AppModuleConfigurator.getSharedInstance().followMe() ) {
            if ( location != null ) {
                MapManagerFragment mapFragment = getMapManagerFragment();
                // Use animation for this
                LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
                mapFragment.setCenter(latLng, true);
            }
        }
    }

    /**
     * Distinct request codes, 1 to 5, passed to startActivityForResult and compared in
     * onActivityResult through getValue.
     */
    public enum RootActivityRequestCode {
        YOUR_511_ACTIVITY(1),
        SEARCH_ACTIVITY(2),
        TELL_ME_ACTIVITY(3),
        LARGE_TEXT_TELL_ME_ACTIVITY(4),
        SETTINGS_ACTIVITY(5);

        private int m_value;

        RootActivityRequestCode(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }
}
