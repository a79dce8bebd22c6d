/*
 * Shows one event report as an album page: a title header, a WebView with the report's HTML
 * description, and a Google map of the event's geometry with detours and direction arrows. The
 * report arrives through the arguments bundle, and onActivityCreated fetches its map feature. When
 * that fetch completes, the result is posted to the UI thread, where configureMap positions the
 * camera and draws markers, lines and detours. After each page load, and only if feedback is
 * enabled, the feedback tree and summary are fetched and pushed into the page as JavaScript calls.
 * Page script calls startFeedback back through the "Android" bridge, and every camera move clears
 * and redraws the detour arrows held in m_arrowPolylinesOnDetourSet.
 */
package crc.carsapp.modules.eventReports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.geometries.GeoUtils;
import crc.apikit.geometries.GeometryHelper;
import crc.apikit.geometries.InterpolatedPoint;
import crc.carsapp.R;
import crc.carsapp.fragments.MapAlbumItemFragment;
import crc.carsapp.modules.feedback.FeedbackAggregateCountView;
import crc.carsapp.modules.feedback.FeedbackControllerFragment;
import crc.carsapp.modules.feedback.FeedbackControllerListener;
import crc.carsapp.modules.feedback.models.FeedbackSummary;
import crc.carsapp.modules.feedback.models.FeedbackSummaryFormatsConfig;
import crc.carsapp.modules.feedback.models.FeedbackTree;
import crc.carsapp.util.AppModuleConfigurator;
import crc.carsapp.util.ArrowHead;
import crc.carsapp.util.EventReportHTMLHelper;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.tasks.GetEventAlbumIconAsyncTask;
import crc.carsapp.util.tasks.GetMarkerIconImageAsyncTask;
import crc.eventreportskit.models.DetourInfo;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.EventReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Album Item Fragment for performing map rendering of the event.
 */
public class EventAlbumItemFragment extends MapAlbumItemFragment implements Fetchable.FetchableListener, FeedbackControllerListener, GoogleMap.OnCameraChangeListener {
    private static final String LOG_TAG = "EventAlbumItemFragment";

    /**
     * Key that newInstance writes the report parcel under and that onCreate reads it back from, so
     * both sides must use this same constant.
     */
    private static final String EVENT_ALBUM_ITEM_EVENT_REPORT_KEY = "eventReport";
    /**
     * Priority value that onCreateView treats as high impact, switching the page background and
     * header to the high-impact colours; any other priority keeps the layout's own colours.
     */
    private static final int EVENT_HIGH_IMPACT_PRIORITY = 1;

    /**
     * Width in scaled density pixels, multiplied by scaledDensity before drawing, so a device with
     * scaledDensity 2.0 draws detours 6 px wide.
     */
    private static final float DETOUR_POLYLINE_WIDTH = 3;

    /**
     * Matched case-insensitively against report ids in titleForEventReport to mark citizen-sourced
     * reports with a prefixed title.
     */
    private static final String WAZE_ALERT_NAMESPACE = "WazeAlerts";
    private static final String WAZE_JAMS_NAMESPACE = "WazeJams";

    /**
     * Set in onCreate from the arguments bundle; every later lifecycle method and callback
     * dereferences it without a null check.
     */
    private @NotNull EventReport m_eventReport;
    private WebView m_webView;
    /**
     * Created in onCreate on the main thread, so runnables posted from fetch callbacks and from
     * the JavaScript bridge thread run on the UI thread.
     */
    private @NotNull Handler m_uiThreadHandler; // a handler tied to the UI thread

    /**
     * Either restored from saved state or created and fetched in onActivityCreated; completion of
     * its fetch is what triggers configureMap.
     */
    private @Nullable EventMapFeature m_eventMapFeature;

    /**
     * Created lazily by getFeedbackControllerFragment and set back to null after a submission or a
     * cancel, so the next startFeedback builds a fresh controller.
     */
    private @Nullable FeedbackControllerFragment m_feedbackControllerFragment;
    /**
     * Replaced by a new instance on every fetch; onFetchableUpdate routes results by identity
     * against this field, so updates from a replaced instance are ignored.
     */
    private @Nullable FeedbackTree m_feedbackTree;
    private @Nullable FeedbackSummary m_feedbackSummary;
    /**
     * Taken from the activity in onCreate and replaceable through setFeedbackSummaryFormatsConfig;
     * the summary is rendered only once this config reports itself fetched.
     */
    private @Nullable FeedbackSummaryFormatsConfig m_feedbackSummaryFormatsConfig;
    /**
     * Arrow-head polylines from all detours, collected so that onCameraChange can remove them from
     * the map before drawing new ones for the new zoom.
     */
    private @Nullable ArrayList<Polyline> m_arrowPolylinesOnDetourSet;


    private static final float DEFAULT_ARROW_SIZE = 30;

    private static final boolean SHOW_FIXED_ARROW_SIZE = true;

    /**
     * Arrows are drawn only when the arrow size is at most 5% of the detour's on-screen length;
     * with an arrow size of 30, the detour must be at least 600 px long.
     */
    private static final float MAX_PERCENTAGE_OF_ARROW_SIZE_VERSUS_DETOUR_SIZE = 5.0f/100.0f;

    private static final float MAX_MAP_ZOOM_SIZE = 21;

    private static final float ARROW_HEAD_MIN_SIZE = 10;

    private static final float ARROW_HEAD_MAX_SIZE = 100;

    public static EventAlbumItemFragment newInstance(@NotNull EventReport eventReport) {
        EventAlbumItemFragment fragment = new EventAlbumItemFragment();
        // Retaining the instance keeps this object and its fields, including the fetched map
        // feature, across activity re-creation, so onActivityCreated can skip fetching again.
        fragment.setRetainInstance(true);
        Bundle arguments = new Bundle(1);
        arguments.putParcelable(EVENT_ALBUM_ITEM_EVENT_REPORT_KEY, eventReport);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns the controller, building it on first use from the current feedback tree, with this
     * fragment as its listener, and adding it without a view to the child fragment manager. The
     * assert states the precondition that the tree was fetched first. executePendingTransactions
     * makes the add take effect synchronously, so the controller is already started when the
     * caller invokes start() on it.
     */
    @NotNull
    private FeedbackControllerFragment getFeedbackControllerFragment() {
        if (m_feedbackControllerFragment==null) {
            assert (m_feedbackTree!=null);
            m_feedbackControllerFragment = FeedbackControllerFragment.newInstance(m_eventReport, m_feedbackTree);
            m_feedbackControllerFragment.setListener(this);
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction().add(m_feedbackControllerFragment, "feedbackController").commit();
            fragmentManager.executePendingTransactions(); // force onStart() to be called
        }
        return m_feedbackControllerFragment;
    }


    /**
     * Stores the new config and tries to render at once; renderFeedbackSummary does nothing unless
     * both the summary and this config are fetched.
     */
    public void setFeedbackSummaryFormatsConfig(@NotNull FeedbackSummaryFormatsConfig config) {
        m_feedbackSummaryFormatsConfig = config;
        renderFeedbackSummary();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_eventReport = (EventReport)getArguments().getParcelable(EVENT_ALBUM_ITEM_EVENT_REPORT_KEY);
        // The cast requires the host activity to be an EventReportAlbumActivity; any other host
        // throws ClassCastException here.
        EventReportAlbumActivity activity = (EventReportAlbumActivity)getActivity();
        m_feedbackSummaryFormatsConfig = activity.getFormatsConfig();
        // A Handler built without a looper binds to the current thread's looper, which is the main
        // thread during onCreate.
        m_uiThreadHandler = new Handler();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Builds the page: the title, a map container kept hidden until configureMap shows it,
        // high-impact colouring, and a JavaScript-enabled WebView that exposes this fragment to
        // page script. Both zoom buttons share one listener instance.
        View view =  layoutInflater.inflate(R.layout.event_album_item, viewGroup, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.album_view_title);
        titleTextView.setText(this.titleForEventReport(m_eventReport));
        view.findViewById(R.id.mapview_container).setVisibility(View.INVISIBLE);
        if (m_eventReport.getPriority() == EVENT_HIGH_IMPACT_PRIORITY) {
            view.setBackgroundResource(R.color.album_background_high_impact);
            View headerView = view.findViewById(R.id.album_header);
            headerView.setBackgroundResource(R.color.album_header_high_impact_priority);
        }
        m_webView = (WebView)view.findViewById(R.id.album_webview);
        m_webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods, of which startFeedback is the only
        // one here, to page script as the global object Android.
        m_webView.addJavascriptInterface(this, "Android");
        m_webView.setWebViewClient(new EventAlbumItemWebViewClient());
        ZoomInOutClickListener zoomInOutClickListener = new ZoomInOutClickListener();
        ImageButton mapZoomInButton = (ImageButton)view.findViewById(R.id.map_zoom_in_btn);
        mapZoomInButton.setOnClickListener(zoomInOutClickListener);
        ImageButton mapZoomOutButton = (ImageButton)view.findViewById(R.id.map_zoom_out_btn);
        mapZoomOutButton.setOnClickListener(zoomInOutClickListener);
        //if there is a custom icon name associate with this event start icon download
        String iconName = m_eventReport.getIconName();
        // The icon download starts only when the report names an icon, and the task is handed this
        // fragment.
        if (iconName != null) {
            GetEventAlbumIconAsyncTask task = new GetEventAlbumIconAsyncTask(getActivity(), this);
            task.execute(iconName);
        }
        return view;
    }
    /**
     * Returns the description header unchanged unless the upper-cased report id contains either
     * namespace constant upper-cased, in which case it returns the header with a citizen-update
     * prefix. Because both sides are upper-cased, an id containing the alert namespace in lower
     * case still matches.
     */
    public String titleForEventReport(@NotNull EventReport eventReport) {
        String title = eventReport.getDescriptionHeader();
        final String id = eventReport.getId().toUpperCase();
        if (id.contains(WAZE_ALERT_NAMESPACE.toUpperCase()) || id.contains(WAZE_JAMS_NAMESPACE.toUpperCase())) {
            title = "--- Citizen Update --- " + eventReport.getDescriptionHeader();
        }
        return title;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a retained instance the field can already be set even when savedInstanceState is
        // null; in that case the saved value only overrides it when one was saved.
        if (savedInstanceState!=null) {
            m_eventMapFeature = savedInstanceState.getParcelable("eventMapFeature");
        }
        // A new feature is created and fetched only when none was kept or restored. An empty
        // classification list sends a null parameter map; a list such as a, b sends
        // eventClassifications=a,b.
        if (m_eventMapFeature==null) {
            String featureId = m_eventReport.getId();
            m_eventMapFeature = new EventMapFeature(featureId);
            // The listener is registered before fetch so that completion reaches onFetchableUpdate
            // and, from there, configureMap.
            m_eventMapFeature.addListener(this);
            EventReportAlbumActivity activity = (EventReportAlbumActivity)getActivity();
            List<String> selectedEventClassifications = activity.getEventClassifications();
            HashMap<String, String> selectedEventClassificationParam = null;
            if (selectedEventClassifications.size()>0) {
                selectedEventClassificationParam = new HashMap<String, String>(1);
                selectedEventClassificationParam.put("eventClassifications", TextUtils.join(",", selectedEventClassifications));
            }
            m_eventMapFeature.fetch(activity, selectedEventClassificationParam);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the description on every start. The asset base URL lets relative references in
        // the HTML resolve to files in the app's assets, and the end of the load triggers the
        // feedback fetches in EventAlbumItemWebViewClient.
        m_webView.loadDataWithBaseURL("file:///android_asset/", EventReportHTMLHelper.buildHTMLForEventReportDescription(this.getActivity(), m_eventReport), "text/html", "UTF-8", null);
    }

    @Override
    public void onHideInAlbum() {
        // With no map fragment, configureMap returns without drawing, so a hidden album page stops
        // touching the map.
        m_mapFragment = null;
        super.onHideInAlbum();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityCreated can restore the fetched feature instead of fetching it
        // again.
        outState.putParcelable("eventMapFeature", m_eventMapFeature);
    }

    public void setWebViewVisibility(int visibility) {
        // Called by configureMap once the map is ready, so the description shows together with the
        // map.
        m_webView.setVisibility(visibility);
    }

    //
    // Fetchable.FetchableListener Protocol
    //
    @Override
    public void onFetchableUpdate(@NotNull final Fetchable fetchable, @Nullable final Object data) {
        // Fetch callbacks may arrive off the UI thread, so work is posted to the main-thread
        // handler. Identity decides the action: the map feature configures the map, the feedback
        // tree reveals the page's feedback button, and the summary is rendered. Other fetchables
        // are ignored.
        m_uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fetchable== m_eventMapFeature) {
                    EventAlbumItemFragment.this.configureMap();
                } else if (fetchable==m_feedbackTree) {
                    m_webView.loadUrl(SHOW_SUBMIT_FEEDBACK_JAVASCRIPT);
                } else if (fetchable==m_feedbackSummary) {
                    EventAlbumItemFragment.this.renderFeedbackSummary();
                }
            }
        });
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {
        // Failures are only logged, with no retry; after a map-feature failure the map container
        // stays hidden because only configureMap makes it visible.
        if (fetchable==m_eventMapFeature) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of event map feature failed. Error code is " + errorCode);
        } else if (fetchable==m_feedbackTree) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of feedback tree failed. Error code is " + errorCode);
        } else if (fetchable==m_feedbackSummary) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of feedback summary failed. Error code is " + errorCode);
        }
    }

    //
    // JavaScript Interface
    //
    @JavascriptInterface
    public void startFeedback() {
        // Page script calls this on a WebView bridge thread, not the UI thread, so the fragment
        // work is posted to the main-thread handler.
        m_uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // we assume it has been fetched from the callback we set up
                getFeedbackControllerFragment().start();
            }
        });
    }

    //
    // FeedbackControllerListener Protocol
    //
    @Override
    public void onFeedbackControllerSubmission(@NotNull FeedbackControllerFragment controller, boolean success) {
        // Drops the controller reference whether or not the submission succeeded, and fetches a
        // fresh summary so the page can show the updated count.
        m_feedbackControllerFragment = null;
        fetchFeedbackSummary();
    }

    @Override
    public void onFeedbackControllerCancel(@NotNull FeedbackControllerFragment controller) {
        // Removes the controller from the child fragment manager before clearing the reference, so
        // the next startFeedback adds a new one instead of reusing a cancelled one.
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().remove(m_feedbackControllerFragment).commit();
        m_feedbackControllerFragment = null;
    }

    //
    // Internal Helpers
    //

    /**
     * Positions the camera on the event feature and draws its markers, lines and detours
     */
    @Override
    protected void configureMap() {
        // Does nothing unless the view, the map fragment and a feature with a valid location are
        // all present. The drawing itself waits for the asynchronous map.
        if (getView() != null && m_mapFragment != null && m_eventMapFeature != null && m_eventMapFeature.haveValidLocation()) {
            final EventAlbumItemFragment fragment = this;
            m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // From here on every camera move, including the moveCamera calls below,
                    // reaches onCameraChange, which redraws the detour arrows.
                    googleMap.setOnCameraChangeListener(fragment);
                    setWebViewVisibility(View.VISIBLE);
                    View mapContainerView = getView().findViewById(R.id.mapview_container);
                    int mapWidth = mapContainerView.getWidth();
                    int mapHeight = mapContainerView.getHeight();
                    EventReportAlbumActivity activity = (EventReportAlbumActivity)getActivity();
                    if (activity != null) {
                        activity.dismissProgressDialog();
                    }
                    mapContainerView.setVisibility(View.VISIBLE);
                    View mapFragmentView = m_mapFragment.getView();
                    if (mapFragmentView != null) {
                        mapFragmentView.setVisibility(View.VISIBLE);
                    }
                    // A zero width means the container has not been laid out yet; the views are
                    // already visible at this point, but nothing is drawn.
                    if (mapWidth == 0) {
                        CrcLogger.LOG_INFO(LOG_TAG, "Map width is zero. Returning");
                        return;
                    }
                    try {
                        CrcLogger.LOG_INFO(LOG_TAG, "Event (" + m_eventReport.getId() + ") Attempting to display the map");
                        // Clearing first removes shapes left by an earlier attempt, so a repeated
                        // call does not draw the same markers and lines twice.
                        googleMap.clear();
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        List<LatLng> primaryCoordinates = m_eventMapFeature.getPrimaryCoordinates();
                        // zoom level showing roughly 16 miles across the map width
                        float maxZoom = (float) GeoUtils.getZoomForMetersWide(25749.5, mapWidth / displayMetrics.density, primaryCoordinates.get(0).latitude);
                        CameraUpdate camUpdate = null;
                        // A point feature is centred on the south-west corner of its bounds at the
                        // capped zoom; line features are fitted to their bounds with padding of
                        // one eighth of the width, for example 100 px on an 800 px map.
                        if (m_eventMapFeature.isPointGeometry()) {
                            LatLngBounds bounds = m_eventMapFeature.getBounds();
                            if (bounds != null) {
                                camUpdate = CameraUpdateFactory.newLatLngZoom(bounds.southwest, maxZoom);
                            } else {
                                CrcLogger.LOG_ERROR(LOG_TAG, "Trying to render an event map feature with null bounds");
                            }
                        } else {
                            camUpdate = CameraUpdateFactory.newLatLngBounds(m_eventMapFeature.getBounds(), mapWidth, mapHeight, mapWidth / 8);
                        }
                        if (camUpdate != null) {
                            googleMap.moveCamera(camUpdate);
                        }
                        // Fitting bounds around a short line can zoom in past the cap, so the zoom
                        // is clamped back to maxZoom.
                        if (googleMap.getCameraPosition().zoom > maxZoom) {
                            camUpdate = CameraUpdateFactory.zoomTo(maxZoom);
                            googleMap.moveCamera(camUpdate);
                        }
                        // Points always get markers; line strings get polylines, plus markers only
                        // when the feature has a non-empty icon name. Any other geometry type
                        // draws no shapes here.
                        switch (m_eventMapFeature.getGeometryType()) {
                            case POINT:
                            case MULTI_POINT:
                                addMarkersToMap();
                                break;
                            case LINE_STRING:
                            case MULTI_LINE_STRING: {
                                addPolylinesToMap();
                                String iconName = m_eventMapFeature.getIconName();
                                if (iconName != null && iconName.length() > 0) {
                                    addMarkersToMap();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Detours are drawn for every geometry type, and true makes the camera
                        // refit to contain them.
                        addDetourLinesToMap(true);
                    } catch (NullPointerException e) {
                        CrcLogger.LOG_ERROR(LOG_TAG, "Event(" + m_eventReport.getId() + ")Error configuring event album item fragment with Null Pointer Exception\n" + e);
                        configureAfterDelay();
                    } catch (IllegalStateException e) {
                        CrcLogger.LOG_ERROR(LOG_TAG, "Event(" + m_eventReport.getId() + ")Error configuring event album item fragment with Illegal State Exception\n" + e);
                        configureAfterDelay();
                    } catch (IllegalArgumentException e) {
                        CrcLogger.LOG_ERROR(LOG_TAG, "Event(" + m_eventReport.getId() + ")Error configuring event album item fragment with Illegal Argument Exception\n" + e);
                        configureAfterDelay();
                    }
                }
            });
        }
    }

    /**
     * Links whose scheme starts with "http", so both http and https, are opened outside the
     * WebView with ACTION_VIEW, and returning true stops the WebView from loading them. Other
     * schemes return false and load in place.
     */
    private class EventAlbumItemWebViewClient extends WebViewClient {
        // Intercept http urls and/or send them back to the default browser
        @Override
        public boolean shouldOverrideUrlLoading(@NotNull WebView webView, @NotNull String urlString) {
            Uri uri = Uri.parse(urlString);
            boolean result = false;
            if (uri.getScheme().indexOf("http") == 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
                result = true;
            }
            return result;
        }

        @Override
        public void onPageFinished(@NotNull WebView view, @NotNull String url) {
            // The feedback fetches start only after the page has loaded, so the page functions
            // that their results call are already defined. Nothing is fetched while the fragment
            // is detached or when feedback is disabled.
            Context context = getActivity();
            if (context!=null && AppModuleConfigurator.isEventFeedbackEnabled(context)) {
                fetchFeedbackTree();
                fetchFeedbackSummary();
            }
            super.onPageFinished(view, url);
        }
    }
    /**
     * Creates a task to render the predefined marker icon image for the event feature
     */
    private void addMarkersToMap() {
        // Each primary coordinate gets its own hidden marker, centred on the coordinate by the 0.5
        // anchor, and its own icon task. The task receives a wrapper that pairs the options with
        // the ready map.
        assert m_eventMapFeature!=null;
        assert m_mapFragment!=null;
        List<LatLng> allCoordinates = m_eventMapFeature.getPrimaryCoordinates();
        for (LatLng coordinate : allCoordinates) {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(.5f, .5f);
            markerOptions.position(coordinate);
            markerOptions.visible(false);
            m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    GoogleMapsMarkerWrapper marker = new GoogleMapsMarkerWrapper(markerOptions, googleMap);
                    GetMarkerIconImageAsyncTask task = new GetMarkerIconImageAsyncTask(getActivity(), marker);
                    task.execute(m_eventMapFeature.getIconName());
                }
            });
        }
    }

    /**
     * Adds a polyline to the map for each path of the event map feature
     */
    private void addPolylinesToMap() {
        assert m_eventMapFeature!=null;
        assert m_mapFragment!=null;
        // The feature's line width is scaled by scaledDensity, so a width of 4 on a device with
        // scaledDensity 2.0 draws 8 px. The options are final because each map-ready callback
        // captures them.
        float pixelsPerScaledDensityPixel = getResources().getDisplayMetrics().scaledDensity;
        List<List<LatLng>> featurePaths = m_eventMapFeature.getPath();
        for (List<LatLng> path : featurePaths) {
            final PolylineOptions polyLineOptions = new PolylineOptions();
            polyLineOptions.addAll(path);
            polyLineOptions.color(m_eventMapFeature.getLineColor());
            polyLineOptions.width (m_eventMapFeature.getLineWidth() * pixelsPerScaledDensityPixel);
            m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addPolyline(polyLineOptions);
                }
            });
        }
    }
    /**
     * Draws every detour in the detour colour and, if the arrows fit, puts direction arrows on it.
     * When asked to, it also gathers all detour points and refits the camera around them with
     * padding of one eighth of the map width. configureMap passes true; onCameraChange passes
     * false so that redrawing does not move the camera again.
     */
    private void addDetourLinesToMap(final boolean shouldMapBeZoomedToContainDetour) {
        assert m_eventMapFeature!=null;
        assert m_mapFragment!=null;

        final List<DetourInfo> detours = m_eventMapFeature.getDetours();
        // A null or empty detour list returns before any map work, so no camera refit happens.
        if (detours==null || detours.size()==0) {
            CrcLogger.LOG_INFO(LOG_TAG, "No detours for this event map feature");
            return;
        }
        m_mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                for (DetourInfo detour : detours) {
                    PolylineOptions polyLineOptions = new PolylineOptions();
                    float pixelsPerScaledDensityPixel = getResources().getDisplayMetrics().scaledDensity;
                    List<LatLng> detourLatLngList = detour.getCoordinates();
                    polyLineOptions.addAll(detour.getCoordinates());
                    polyLineOptions.color(EventAlbumItemFragment.this.getResources().getColor(R.color.detour_polyline));
                    polyLineOptions.width (DETOUR_POLYLINE_WIDTH * pixelsPerScaledDensityPixel);
                    googleMap.addPolyline(polyLineOptions);
                    if (shouldMapBeZoomedToContainDetour) {
                        for (LatLng p: detourLatLngList) {
                            latLngBoundsBuilder.include(p);
                        }
                    }
                    if (shouldArrowsBeDrawnForDetour(googleMap, detour)) {
                        drawArrowsOnDetour(detour, googleMap);
                    } else {
                        CrcLogger.LOG_INFO(LOG_TAG, "Arrows will not be drawn at this zoom level");
                    }
                }
                // The refit is skipped while the fragment has no view. build() throws
                // IllegalStateException when no point was included, which the catch turns into a
                // log entry.
                if (shouldMapBeZoomedToContainDetour && getView() != null) {
                    final View mapContainerView = getView().findViewById(R.id.mapview_container);
                    int mapWidth = mapContainerView.getWidth();
                    try {
                        CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), mapWidth / 8);
                        // This camera move also reaches onCameraChange, which redraws the arrows
                        // for the new zoom.
                        googleMap.moveCamera(camUpdate);
                    } catch (IllegalStateException e) {
                        CrcLogger.LOG_ERROR(LOG_TAG, "Unable to fit the map to the detours. Reason = " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * This method is called by the map fragment when the map zoom level or camera changes.  This method then clears
     * the previously drawn arrow heads and redraws them based on the new map zoom level.
     *
     * @param cameraPosition The new map camera position
     */
    @Override
    public void onCameraChange(@NotNull CameraPosition cameraPosition) {
        CrcLogger.LOG_INFO(LOG_TAG, "User changed map position.");
        // Old arrows are removed first so that arrows sized for the previous zoom do not stay on
        // screen. The broad catch keeps a drawing failure inside this callback.
        this.clearExistingDetourArrows();
        try {
            this.addDetourLinesToMap(false);
        } catch (Exception e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Exception thrown during detour drawing on camera zoom. Reason = " + e.toString());
        }
    }

    /**
     * If arrows are already drawn on the screen for the existing detours they will be removed
     */
    private void clearExistingDetourArrows() {
        // Each polyline is removed from the map and the list is then emptied but kept, so later
        // arrows are appended to the same list.
        if (m_arrowPolylinesOnDetourSet != null) {
            for (Polyline polyline : m_arrowPolylinesOnDetourSet) {
                polyline.remove();
            }
            m_arrowPolylinesOnDetourSet.clear();
        }
    }

    /**
     * This method determines the arrow head size for a given map zoom level.  Currently a fixed default size is
     * used regardless of the zoom level.
     *
     * @param zoom The current map zoom level
     * @return The arrow head size
     */
    private float calculateDesiredArrowSize(float zoom) {
        // The zoom argument is ignored, so every detour is tested against the same size of 30.
        float desiredArrowSize = DEFAULT_ARROW_SIZE;
        CrcLogger.LOG_INFO(LOG_TAG, "Arrow Size = " + desiredArrowSize);
        return desiredArrowSize;
    }

    /**
     * This method sums the lengths of the detour's segments using screen coordinates returned
     * from a specific map view
     *
     * @param mapView The map used to project the coordinates
     * @param coordinates Geographic coordinates of the detour
     * @return The length of the detour in screen coordinates
     */
    private float calculateDetourLengthInScreenCoordinates(GoogleMap mapView, @NotNull List<LatLng> coordinates) {
        // Projects each consecutive pair of coordinates to screen points and sums their
        // straight-line distances. Fewer than two coordinates give a count of zero or less and a
        // length of 0. For example, points at (0,0), (30,40) and (30,100) give 50 + 60 = 110.
        float totalDetourLength = 0;
        Projection curProjection = mapView.getProjection();
        int segmentCount = coordinates.size() - 1;
        for (int i = 0; i < segmentCount; i++) {
            Point startingPoint = curProjection.toScreenLocation(coordinates.get(i));
            Point endingPoint = curProjection.toScreenLocation(coordinates.get(i + 1));
            float deltaX = endingPoint.x - startingPoint.x;
            float deltaY = endingPoint.y - startingPoint.y;
            float detourSegmentLength = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
            totalDetourLength += detourSegmentLength;
        }
        CrcLogger.LOG_INFO(LOG_TAG, "CarsApp-Debug: Total Detour Length = " + totalDetourLength);
        return totalDetourLength;
    }

    /**
     * This method determines whether or not arrows should be drawn for a given detour based on the current zoom level.
     * If the arrows would be too wide for the detour then this method returns false, otherwise it is safe to draw
     * the arrows without the detour looking obscured.
     *
     * @param mapView The map the detour is drawn on
     * @param detour The detour in question
     * @return Returns true if arrows should be drawn for the specified detour
     */
    private boolean shouldArrowsBeDrawnForDetour(GoogleMap mapView, @NotNull DetourInfo detour) {
        boolean shouldDraw = true;
        ArrayList<LatLng> detourCoordinates = detour.getCoordinates();
        float totalDetourLength = calculateDetourLengthInScreenCoordinates(mapView, detourCoordinates);
        float currentMapZoom = mapView.getCameraPosition().zoom;
        float desiredArrowSize = calculateDesiredArrowSize(currentMapZoom);
        // For example, with an arrow size of 30: a 500 px detour allows 25, so no arrows are
        // drawn; an 800 px detour allows 40, so arrows are drawn. Exactly 600 px allows 30, which
        // is not greater than 30, so arrows are drawn.
        if (desiredArrowSize > (MAX_PERCENTAGE_OF_ARROW_SIZE_VERSUS_DETOUR_SIZE * totalDetourLength)) {
            shouldDraw = false;
        }
        CrcLogger.LOG_INFO(LOG_TAG, "CarsApp-Debug: At zoom level = " + currentMapZoom + " shouldDraw arrows = " + shouldDraw);
        return shouldDraw;
    }

    /**
     * This method draws arrows at several points along the specified detour polyline.  Based on the detour being one way
     * or two way the arrow heads will either point in the same direction or alternate directions
     *
     * @param detour The detour to draw arrows on
     */
    private void drawArrowsOnDetour(DetourInfo detour, GoogleMap mapView) {
        //Work out the arrow positions
        ArrayList<LatLng> detourCoordinates = detour.getCoordinates();
        ArrayList<InterpolatedPoint> arrowsToDraw;
        // Arrow positions and their directions along the line come from
        // GeometryHelper.getDirectionPoints for the current map projection.
        arrowsToDraw = GeometryHelper.getDirectionPoints(detourCoordinates, mapView, 20, 20, 40, true);
        boolean firstAlternateDirection = false;
        for (int index = 0; index < arrowsToDraw.size(); index++) {
            InterpolatedPoint arrowPoint = arrowsToDraw.get(index);

            //Draw this arrow head
            ArrayList<Polyline> arrowHeadPolylines = ArrowHead.buildOpenArrowWithPoint(arrowPoint, mapView, firstAlternateDirection, this.getActivity());
            // On a two-way detour the flag flips after each arrow, so arrows 0, 2 and 4 get false
            // and arrows 1 and 3 get true; a one-way detour keeps false for every arrow.
            if (detour.getIsOneWay() == false) {
                if (firstAlternateDirection == false) {
                    firstAlternateDirection = true;
                } else {
                    firstAlternateDirection = false;
                }
            }
            // Created lazily and shared by all detours, so clearExistingDetourArrows removes every
            // detour's arrows at once.
            if (m_arrowPolylinesOnDetourSet == null) {
                m_arrowPolylinesOnDetourSet = new ArrayList<Polyline>();
            }
            m_arrowPolylinesOnDetourSet.addAll(arrowHeadPolylines);
        }
    }
    private void fetchFeedbackTree() {
        // A new instance replaces the field on every page load, so only the latest fetch matches
        // in onFetchableUpdate.
        m_feedbackTree = new FeedbackTree(m_eventReport.getId());
        m_feedbackTree.addListener(this);
        m_feedbackTree.fetch(getActivity());
    }
    private void fetchFeedbackSummary() {
        // Also called after a feedback submission; replacing the field means a late update from
        // the earlier instance is ignored.
        m_feedbackSummary = new FeedbackSummary(m_eventReport.getId());
        m_feedbackSummary.addListener(this);
        m_feedbackSummary.fetch(getActivity());
    }
    /**
     * Loading a URL with the javascript scheme runs the page's function; onFetchableUpdate loads
     * it when the feedback tree arrives.
     */
    private static final String SHOW_SUBMIT_FEEDBACK_JAVASCRIPT = "javascript:showFeedbackBtn()";
    private void renderFeedbackSummary() {
        // Renders only when both the summary and the formats config are fetched, so whichever of
        // the two arrives last triggers the call. A count of 3, for example, produces
        // renderFeedbackSummary with the summary JSON, the config JSON and a file URL for the icon
        // drawn for 3.
        if (m_feedbackSummary!=null && m_feedbackSummary.isFetched() && m_feedbackSummaryFormatsConfig!=null && m_feedbackSummaryFormatsConfig.isFetched()) {
            int feedbackCount = m_feedbackSummary.getTotalCount();
            if (feedbackCount>0) {
                String  iconURL = FeedbackAggregateCountView.pathForIconWithInteger(this.getActivity(), feedbackCount);
                String javascript = "javascript:renderFeedbackSummary("
                                  + m_feedbackSummary.getJSONStringRepresentation()
                                  + "," + m_feedbackSummaryFormatsConfig.getJSONStringRepresentation()
                                  + ",\"file://" + iconURL
                                  + "\")";
                m_webView.loadUrl(javascript);
            }
            // The summary is dropped after rendering, even when the count is 0, so a later config
            // update does not render the same summary twice.
            m_feedbackSummary = null;
        }
    }
}
