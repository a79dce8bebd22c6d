package crc.carsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vividsolutions.jts.geom.Coordinate;

import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.SharedDataWrapper;
import crc.apikit.geometries.GeometryHelper;
import crc.apikit.geometries.InterpolatedPoint;
import crc.carsapp.R;
import crc.carsapp.activities.LocationClientActivity;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.models.mapLayer.MapLayerModel;
import crc.carsapp.models.routes.RouteShape;
import crc.carsapp.modules.cameras.CameraAlbumActivity;
import crc.carsapp.modules.cameras.CameraMarkerManager;
import crc.carsapp.modules.cameras.collections.CameraCollection;
import crc.carsapp.modules.eventReports.EventMapFeatureOverlayManager;
import crc.carsapp.modules.eventReports.EventReportAlbumActivity;
import crc.carsapp.modules.rwis.RwisAlbumActivity;
import crc.carsapp.modules.rwis.RwisMarkerManager;
import crc.carsapp.modules.rwis.collections.RwisCollection;
import crc.carsapp.modules.signs.RoadSignsOverlayManager;
import crc.carsapp.modules.signs.SignsAlbumActivity;
import crc.carsapp.modules.signs.collections.RoadSignCollection;
import crc.carsapp.modules.signs.models.RoadSign;
import crc.carsapp.modules.staticContent.StaticContentAlbumActivity;
import crc.carsapp.modules.staticContent.StaticLayersMarkerManager;
import crc.carsapp.modules.staticContent.collections.StaticContentCollection;
import crc.carsapp.modules.tellme.TellMeKnowledgeConeListener;
import crc.carsapp.util.AppModuleConfigurator;
import crc.carsapp.util.ArrowHead;
import crc.carsapp.util.MapWrapperLayout;
import crc.eventreportskit.collections.EventMapFeatureCollection;
import crc.eventreportskit.collections.EventReportCollection;
import crc.eventreportskit.models.KnowledgeConeSector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * This is a fragment that displays a Google MapView. It also manages map overlay managers
 */
public class MapManagerFragment extends SupportMapFragment implements Fetchable.FetchableListener, MapLayerCollection.MapLayerCollectionListener, TellMeKnowledgeConeListener {

    private static final String SHARED_PREFERENCE_FILENAME = "MapManagerPrefs";
    private static final String SHARED_PREFERENCE_LATITUDE_KEY = "latitude";
    private static final String SHARED_PREFERENCE_LONGITUDE_KEY = "longitude";
    private static final String SHARED_PREFERENCE_ZOOM_KEY = "zoom";
    private static final String LOG_TAG = "MapManager";

    // Width (in scaled pixels) of the polylines drawn for a highlighted route
    private static final int HIGHLIGHTED_ROAD_POLYLINE_WIDTH = 16;

    private static final int MAP_SIDE_PADDING = 4;
    private static final int MAP_TOP_BOTTOM_PADDING = 48;

    @Nullable
    private ArrayList<Polyline> m_highlightedRoadPolylines;
    @Nullable
    private String m_latestSelectedEventId;
    /**
     * This is true from onCreate until the first centering has run, and is never set back.
     */
    private boolean m_mapNeedsCentering;

    @Nullable
    private EventMapFeatureCollection m_eventMapFeatureCollection;
    @Nullable
    private EventMapFeatureOverlayManager m_eventMapFeatureOverlayManager;
    @Nullable
    private CameraCollection m_cameraCollection;
    @Nullable
    private CameraMarkerManager m_cameraMarkerManager;
    @Nullable
    private RoadSignCollection m_roadSignCollection;
    @Nullable
    private RoadSignsOverlayManager m_roadSignsOverlayManager;
    @Nullable
    private StaticLayersMarkerManager m_staticLayersMarkerManager;
    @Nullable
    private MapLayerCollection m_mapLayerCollection;
    @Nullable
    private RwisCollection m_rwisCollection;
    @Nullable
    private RwisMarkerManager m_rwisMarkerManager;

    // Last time we fetched event report map features. Could be null if we never made such a fetch
    @Nullable
    private Date m_lastEventMapFeatureUpdateTime;

    // Constants related to fetch time for event map features
    private static final int MIN_EVENT_REPORT_UPDATE_TIME = 30000;      // 30 seconds

    // Knowledge cone location stuff
    public static final int MAP_MANAGER_ACTIVITY_RESULT_CODE = 10;
    /**
     * These three fields hold the knowledge cone shapes currently on the map. Each is null when
     * nothing of that kind is drawn.
     */
    private ArrayList<Polyline> m_arrowPolylines;
    private Polygon m_knowledgeConePolygon;
    private Polyline m_directionPolyline;

    private View m_originalView;
    private MapWrapperLayout m_mapWrapperLayout;

    // Callback for when the google map is loaded
    private class OnMapLoadedCallBack implements GoogleMap.OnMapLoadedCallback {
        @Override
        public void onMapLoaded() {
            // Update map according to the selected layers
            for (MapLayerModel selectedLayer : getMapLayerCollection().getSelectedLayers()) {
                onMapLayerSelectionChange(selectedLayer);
            }
        }
    }

    private class MapManagerOnMarkerClickListener implements GoogleMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(@NotNull final Marker marker) {
            MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The handlers are tried in a fixed order: events, cameras, RWIS, static
                    // content, then signs. The first one that claims the marker wins. A marker is
                    // claimed only when its layer type is selected and its manager knows its id.
                    boolean clickHandled = onEventMarkerClick(marker, googleMap);
                    if (!clickHandled) {
                        clickHandled = onCameraMarkerClick(marker, googleMap);
                    }
                    if (!clickHandled) {
                        clickHandled = onRwisMarkerClick(marker, googleMap);
                    }
                    if (!clickHandled) {
                        clickHandled = onStaticContentMarkerClick(marker, googleMap);
                    }
                    if(!clickHandled){
                        onSignsMarkerClick(marker, googleMap);
                    }
                }
            });
            // The click is resolved inside getMapAsync, so the real outcome is not known here.
            // Returning true stops the map's default marker behaviour, which is centering on the
            // marker and opening its info window, for every marker.
            return true;
        }

        private boolean onEventMarkerClick(@NotNull Marker marker, @NotNull GoogleMap googleMap) {
            MapLayerCollection mapLayerCollection = getMapLayerCollection();
            boolean isEventLayerSelected = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.EVENT);

            if (isEventLayerSelected) {
                EventMapFeatureOverlayManager overlayManager = getEventMapFeatureOverlayManager(googleMap);
                String overlayId = (String) overlayManager.getIdForOverlay(marker);
                if (overlayId != null) {
                    startEventAlbum(overlayId);
                    return true;
                }
            }

            return false;
        }

        private boolean onCameraMarkerClick(@NotNull Marker marker, @NotNull GoogleMap googleMap) {
            boolean handled = false;
            CameraMarkerManager markerManager = getCameraMarkerManager(googleMap);
            MapLayerCollection mapLayerCollection = getMapLayerCollection();
            boolean isCameraLayerSelected = mapLayerCollection.isLayerTypeSelected(
                    MapLayerModel.LAYER_TYPE.CAMERA);
            if (isCameraLayerSelected) {
                Integer overlayId = (Integer) markerManager.getIdForOverlay(marker);
                if (overlayId != null) {
                    // Current map bounds
                    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                    // Filter out the collection of cameras to only the ones in the bounds
                    CameraCollection cameraCollection = getCameraCollection();
                    // Only cameras inside the visible region are handed to the album, so it pages
                    // through what the user can see.
                    CameraCollection camerasInBounds = cameraCollection.getCamerasInBounds(latLngBounds);

                    // Share subset of data with the activity we will display
                    SharedDataWrapper sharedDataWrapper = SharedDataWrapper.getInstance();
                    // The album reads its data from SharedDataWrapper rather than from the intent,
                    // so the data must be set before the activity starts.
                    sharedDataWrapper.setData(camerasInBounds);
                    handled = true;

                    // Start the activity for results so we can start fetching data again when
                    // the activity finishes
                    Activity owner = getActivity();
                    Intent intent = new Intent(owner, CameraAlbumActivity.class);
                    // The album uses "selectedId" to open on the clicked item. Cameras and RWIS
                    // stations use Integer ids, while events, static content and signs use String
                    // ids.
                    intent.putExtra("selectedId", overlayId);
                    startActivityForResult(intent, MAP_MANAGER_ACTIVITY_RESULT_CODE);
                } else if (markerManager.isClusterMarker(marker)) {
                    // Zoom to the cluster
                    CameraPosition cameraPosition = googleMap.getCameraPosition();
                    // This zooms one level in on the cluster's position. For example, from zoom 8
                    // the map animates to zoom 9 centered on the cluster marker.
                    CameraUpdate clusterZoom = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom + 1);
                    googleMap.animateCamera(clusterZoom);
                    handled = true;
                }
            }
            return handled;
        }

        private boolean onRwisMarkerClick(@NotNull Marker marker, @NotNull GoogleMap googleMap) {
            MapLayerCollection mapLayerCollection = getMapLayerCollection();
            boolean isEventLayerSelected = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.RWIS);

            if (isEventLayerSelected) {
                RwisMarkerManager overlayManager = getRwisMarkerManager(googleMap);
                Integer overlayId = (Integer) overlayManager.getIdForOverlay(marker);
                if (overlayId != null) {
                    startRwisAlbum(overlayId);
                    return true;
                }
            }

            return false;
        }

        private boolean onStaticContentMarkerClick(@NotNull Marker marker, @NotNull GoogleMap googleMap) {
            MapLayerCollection mapLayerCollection = getMapLayerCollection();
            boolean isStaticContentLayerSelected = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.STATIC_CONTENT);

            if (isStaticContentLayerSelected) {
                StaticLayersMarkerManager markerManager = getStaticLayersMarkerManager(googleMap);
                String overlayId = markerManager.getIdForOverlay(marker);
                if (overlayId != null) {
                    StaticContentCollection staticContentCollection =
                            markerManager.getCollectionForMarkerId(overlayId);
                    // A marker id without a matching static content collection is treated as
                    // unhandled, which lets the sign handler try it.
                    if (staticContentCollection != null) {
                        // Share subset of data with the activity we will display
                        SharedDataWrapper sharedDataWrapper = SharedDataWrapper.getInstance();
                        sharedDataWrapper.setData(staticContentCollection);

                        // Start activity for results so we can do a new fetch when the static
                        // content album activity shuts down
                        Activity owner = getActivity();
                        Intent intent = new Intent(owner, StaticContentAlbumActivity.class);
                        intent.putExtra("selectedId", overlayId);
                        startActivityForResult(intent, MAP_MANAGER_ACTIVITY_RESULT_CODE);
                        return true;
                    }
                }
            }

            return false;
        }

        private boolean onSignsMarkerClick(@NotNull Marker marker, @NotNull GoogleMap googleMap) {
            MapLayerCollection mapLayerCollection = getMapLayerCollection();
            boolean isSignsLayerSelected = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.SIGNS);
            if (isSignsLayerSelected){
                RoadSignsOverlayManager overlayManager = getRoadSignsOverlayManager(googleMap);
                String overlayId = (String) overlayManager.getIdForOverlay(marker);
                if (overlayId != null){
                    RoadSignCollection roadSignCollection = getRoadSignCollection();
                    RoadSign clickedRoadSign = roadSignCollection.getSignWithId(overlayId);
                    if (clickedRoadSign != null){
                        // dont display album for signs that are not active
                        if (!clickedRoadSign.isActive()){
                            // The listener always returns true, which suppresses the default info
                            // window. Inactive signs therefore open their info window here instead
                            // of an album.
                            marker.showInfoWindow();
                            return false;
                        }
                        LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                        // The sign album receives only the signs that are displayed and inside the
                        // visible region, not the whole collection.
                        RoadSignCollection activeSigns = roadSignCollection.getSignsWithDisplayAndInBounds(latLngBounds);
                        SharedDataWrapper.getInstance().setData(activeSigns);

                        Activity owner = getActivity();
                        Intent intent = new Intent(owner, SignsAlbumActivity.class);
                        intent.putExtra("selectedId", overlayId);
                        startActivityForResult(intent, MAP_MANAGER_ACTIVITY_RESULT_CODE);
                    }
                }
            }
            return true;
        }

    }

    private class MapManagerOnPolylineClickListener implements GoogleMap.OnPolylineClickListener {
        @Override
        public void onPolylineClick(@NotNull final Polyline polyline) {
            // The hosting activity must be a RootActivity, or this cast fails. The layers menu is
            // hidden before the polyline is resolved.
            RootActivity owner = (RootActivity)MapManagerFragment.this.getActivity();
            owner.hideLayersMenu(true);

            MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    EventMapFeatureOverlayManager overlayManager = getEventMapFeatureOverlayManager(googleMap);
                    // Only event map features are matched for polyline clicks. Other polylines,
                    // such as highlighted routes or cone arrows, resolve to no id and are ignored.
                    String overlayId = (String) overlayManager.getIdForOverlay(polyline);
                    if (overlayId != null) {
                        startEventAlbum(overlayId);
                    }
                }
            });
        }
    }

    /**
     * OnCameraChangeListener that centers the map when it is first loaded. The user location
     * determines the view; if we can't get a user location then we default to the previous
     * location stored in shared preferences. If the shared preferences do not contain a value for
     * the previous map location, then we use the configured default bounds.
     */
    private class FitDefaultBoundsCameraChangeListener implements GoogleMap.OnCameraChangeListener {
        private GoogleMap m_googleMap;

        public FitDefaultBoundsCameraChangeListener(@NotNull GoogleMap googleMap) {
            m_googleMap = googleMap;
        }

        @Override
        public void onCameraChange(@NotNull CameraPosition cameraPosition) {
            // The hosting activity must be a LocationClientActivity, or this cast fails.
            LocationClientActivity owner = (LocationClientActivity) MapManagerFragment.this.getActivity();
            GoogleApiClient locationClient = owner.getLocationClient();

            // Get the last known location. Check for permission
            Location currentLocation = null;
            try {
                // Without location permission a SecurityException is thrown, and the lookup falls
                // back to stored or default positions. The last location can also simply be null.
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
            } catch (SecurityException e) {
                // We will use the stored location or default bounds
                CrcLogger.LOG_ERROR(LOG_TAG, "Unable to get last known location as user has not granted permission");
            }

            CameraUpdate cameraUpdate = null;
            if (currentLocation != null) {
                // Use user location
                LatLng targetLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                CrcLogger.LOG_INFO(LOG_TAG, "Using user location and moving to (" + targetLocation.latitude + "," + targetLocation.longitude + ")");
                // A user location is always shown at a fixed zoom level of 10.
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(targetLocation, 10);
            } else {
                // User location has not been determined. Read from shared preferences
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCE_FILENAME,
                        Context.MODE_PRIVATE);
                // Latitude and longitude are stored as raw double bits, so they are read back as
                // longs. The fallback -1000 is a long whose bits decode to a NaN double. A real
                // coordinate saved by saveStateToPreferences therefore never equals it, and it can
                // safely mean "nothing stored".
                long latitudeAsLong = sharedPreferences.getLong(SHARED_PREFERENCE_LATITUDE_KEY, -1000);
                long longitudeAsLong = sharedPreferences.getLong(SHARED_PREFERENCE_LONGITUDE_KEY, -1000);
                float zoom = sharedPreferences.getFloat(SHARED_PREFERENCE_ZOOM_KEY, -1);

                // The stored position is used only when all three values were found. A map zoom is
                // never negative, so any saved zoom passes "> -1" and only the default -1 fails.
                if (latitudeAsLong != -1000 && longitudeAsLong != -1000 && zoom > -1) {
                    // Use previous user/app location
                    // Latitude and longitude were stored as longs since Java preferences do not have a
                    // double value
                    double latitude = Double.longBitsToDouble(latitudeAsLong);
                    double longitude = Double.longBitsToDouble(longitudeAsLong);

                    LatLng targetLocation = new LatLng(latitude, longitude);
                    CrcLogger.LOG_INFO(LOG_TAG, "Using stored previous location and moving to (" + targetLocation.latitude + "," + targetLocation.longitude + ")");
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(targetLocation, zoom);
                } else {
                    // Use default bounds
                    LatLngBounds defaultMapBounds = AppModuleConfigurator.getSharedInstance()
                            .defaultMapBounds(getActivity());
                    Resources r = getResources();
                    DisplayMetrics metrics = r.getDisplayMetrics();
                    CrcLogger.LOG_INFO(LOG_TAG, "Using stored default bounds and moving to (" + defaultMapBounds.southwest.latitude + "," + defaultMapBounds.southwest.longitude + "), (" + defaultMapBounds.northeast.latitude + "," + defaultMapBounds.northeast.longitude + ")");

                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(defaultMapBounds,
                            (int) (MAP_TOP_BOTTOM_PADDING * metrics.scaledDensity));
                }
            }

            // Do the initial map move...
            m_googleMap.moveCamera(cameraUpdate);

            // Once this happens, we will never center the map to the user location or default bounds
            // again
            m_mapNeedsCentering = false;

            // From now on, when panning changes, we will update the event map features
            m_googleMap.setOnCameraChangeListener(new OnIdleCameraChangeListener());

            // Do an initial update to the map overlays so that we get stuff to show initially
            updateMapOverlays(false);
        }
    }

    private class OnIdleCameraChangeListener implements GoogleMap.OnCameraChangeListener {

        /**
         * Update the map overlays after the camera moved
         */
        @Override
        public void onCameraChange(@NotNull CameraPosition cameraPosition) {
            // This runs on every camera change after the first centering. Event fetches here are
            // subject to the follow-me throttle in updateMapOverlays.
            updateMapOverlays(true);
            RootActivity rootActivity = (RootActivity)getActivity();
            rootActivity.hideLayersMenu(true);
            rootActivity.updateMapScaleViewText();
        }
    }

    /**
     * Wrap the map view in a MapWrapperLayout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map view created by SupportMapFragment is wrapped so MapWrapperLayout can report
        // drags. The wrapper is what gets attached to the container.
        m_originalView = super.onCreateView(inflater, container, savedInstanceState);
        m_mapWrapperLayout = new MapWrapperLayout(getActivity());
        m_mapWrapperLayout.addView(m_originalView);
        return m_mapWrapperLayout;
    }

    @Override
    public View getView() {
        // This returns the inner map view, not the wrapper returned by onCreateView. Code asking
        // for the fragment's view gets the SupportMapFragment view it expects, and it is null
        // before onCreateView.
        return m_originalView;
    }

    /**
     * Delegate map dragging to the map wrapper layout
     */
    public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
        // This is only usable after onCreateView has built the wrapper. Before that
        // m_mapWrapperLayout is null.
        m_mapWrapperLayout.setOnDragListener(onDragListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_mapNeedsCentering = true;
        // Retaining the instance keeps the collections, overlay managers and m_mapNeedsCentering
        // across configuration changes. onCreate and onDestroy are then not called for rotations,
        // only when the fragment really goes away.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drop reference to any overlays
        m_eventMapFeatureOverlayManager = null;
        if(m_eventMapFeatureCollection != null) {
            // Listeners are detached before the references are dropped, so the collections no
            // longer call into this destroyed fragment.
            m_eventMapFeatureCollection.removeAllListeners();
        }
        m_eventMapFeatureCollection = null;
        m_cameraMarkerManager = null;
        if(m_cameraCollection != null) {
            m_cameraCollection.removeAllListeners();
        }
        m_cameraCollection = null;
        if(m_roadSignCollection != null) {
            m_roadSignCollection.removeAllListeners();
        }
        m_roadSignCollection = null;
        m_staticLayersMarkerManager = null;

        // Get rid of highlighted routes
        if(m_highlightedRoadPolylines != null) {
            // Highlighted polylines are removed from the map itself, not only dropped from the
            // list.
            for(Polyline polyline : m_highlightedRoadPolylines) {
                polyline.remove();
            }
        }
        m_highlightedRoadPolylines = null;

        m_latestSelectedEventId = null;

        m_rwisMarkerManager = null;
        if(m_rwisCollection != null) {
            m_rwisCollection.removeAllListeners();
        }
        m_rwisCollection = null;

        // This is a singleton but since there is exactly one MapManagerFragment, and, thus, exactly
        // one instance of MapLayerCollection, this is a good place to do the cleanup
        MapLayerCollection.cleanupSharedInstance();
    }

    /**
     * Configure the google map. Also configure the overlay manager after it has been instantiated
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                configureGoogleMap(googleMap);

                // Only a fragment that has never been centered gets the one-time centering
                // listener. A retained fragment whose map is recreated keeps listening for plain
                // camera changes.
                if (m_mapNeedsCentering) {
                    // This type of map will need centering based on the user location or default bounds
                    CrcLogger.LOG_INFO(LOG_TAG, "onActivityCreated() --> map needs centering is true");

                    // Use FitDefaultBoundsCameraChangeListener when the map is still loading default bounds
                    // or the users current location
                    // After this, whenever the map pans, we update the event map features
                    googleMap.setOnCameraChangeListener(new FitDefaultBoundsCameraChangeListener(googleMap));
                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "onActivityCreated() --> map needs centering is false");

                    googleMap.setOnCameraChangeListener(new OnIdleCameraChangeListener());
                }

                // When tiles finish loading, every selected layer is replayed through
                // onMapLayerSelectionChange, so selections restored from preferences show their
                // overlays.
                googleMap.setOnMapLoadedCallback(new OnMapLoadedCallBack());

                // Configure our map overlay managers
                refreshOverlayManagers();
            }
        });
    }

    /**
     * Called when the Map Manager Activity is restarted
     */
    public void onActivityRestart() {
        // When returning from an album, RWIS and sign data are refetched if their layers are
        // selected, so the map shows current data.
        MapLayerCollection mapLayerCollection = getMapLayerCollection();
        boolean isRwisLayerSelected = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.RWIS);
        if (isRwisLayerSelected) {
            RwisCollection rwisCollection = getRwisCollection();
            rwisCollection.fetch(getActivity());
        }

        boolean isSignsLayerSelected = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.SIGNS);
        if (isSignsLayerSelected){
            RoadSignCollection roadSignCollection = getRoadSignCollection();
            // Signs are fetched with an empty JSON object as parameters.
            roadSignCollection.fetch(JsonNodeFactory.instance.objectNode());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // This is a good time to save the state to preferences. It will be reloaded whenever we
        // display the map again
        saveStateToPreferences();
    }

    /**
     * Zoom in the map
     */
    public void zoomIn() {
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                CameraUpdate newCamera = CameraUpdateFactory.zoomIn();
                googleMap.animateCamera(newCamera);
            }
        });
    }

    /**
     * Zoom out the map
     */
    public void zoomOut() {
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                CameraUpdate newCamera = CameraUpdateFactory.zoomOut();
                googleMap.animateCamera(newCamera);
            }
        });
    }

    /**
     * Set the center of the map
     * @param location   Location that we will center on. Zoom to current level
     * @param animated Flag for whether to animate to the new map
     */
    public void setCenter(@NotNull final LatLng location, final boolean animated) {
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                float zoom = cameraPosition.zoom;
                // The current zoom is read first, then the overload queues a second getMapAsync
                // that performs the move.
                setCenter(location, zoom, animated);
            }
        });
    }

    /**
     * Set the center of the map
     * @param location   Location that we will center on
     * @param zoom       Desired zoom level. At 0 the whole world is visible
     * @param animated   Flag for whether to animate the new map center
     */
    public void setCenter(@NotNull final LatLng location, final float zoom, final boolean animated){
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Zoom 0 shows the whole world, and higher values zoom in.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoom);
                if (animated)
                    googleMap.animateCamera(cameraUpdate);
                else
                    googleMap.moveCamera(cameraUpdate);
            }
        });
    }

    /**
     * Fit a certain bounds. This makes the whole bounds visible
     *
     * @param bounds     Bounds we wish to fit
     * @param animated   Should we animate this map move?
     */
    public void fitBounds(@NotNull final LatLngBounds bounds, final boolean animated) {
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Resources r = getResources();
                DisplayMetrics metrics = r.getDisplayMetrics();
                // The same scaled padding is used as for the default bounds, with 48 times
                // scaledDensity on each side of the bounds.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,
                        (int) (MAP_TOP_BOTTOM_PADDING * metrics.scaledDensity));
                if (animated)
                    googleMap.animateCamera(cameraUpdate);
                else
                    googleMap.moveCamera(cameraUpdate);
            }
        });
    }

    /**
     * Highlight a route shape. It is drawn on the map and the map moves to home in on it
     * @param routeShape Route shape we will show
     */
    public void highlightRouteShape(@NotNull final RouteShape routeShape) {
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Any previous highlight is removed first, so only one route is highlighted at a
                // time.
                removeHighlightedRoadPolylines();

                Resources r = getResources();
                int polylineColor = r.getColor(R.color.highlighted_road);
                // The width is scaled to the device. For example, 16 times a scaledDensity of 2.0
                // gives a 32-pixel line.
                int polylineWidth = (int) (HIGHLIGHTED_ROAD_POLYLINE_WIDTH * r.getDisplayMetrics().scaledDensity);
                ArrayList<ArrayList<LatLng>> paths = routeShape.getPaths();

                // Draw all the segments of the route
                m_highlightedRoadPolylines = new ArrayList<>(paths.size());
                for (ArrayList<LatLng> path : paths) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(path);
                    polylineOptions.color(polylineColor);
                    polylineOptions.width(polylineWidth);
                    Polyline polyline = googleMap.addPolyline(polylineOptions);
                    m_highlightedRoadPolylines.add(polyline);
                }

                // Try to fit the bounds of this route shape
                LatLngBounds bounds = routeShape.getBounds();
                // fitBounds queues another getMapAsync, so the camera moves after the polylines
                // are added.
                if (bounds != null)
                    fitBounds(bounds, true);
                else
                    CrcLogger.LOG_ERROR(LOG_TAG, "Bounds of our route shape are null");
            }
        });
    }

    /**
     * Capture fetched updates from collections of fetch events
     * @param instigator Collection that successfully fetched an update
     * @param data       Any data that was fetched
     */
    @Override
    public void onFetchableUpdate(@NotNull Fetchable instigator, @Nullable Object data) {
        if(instigator instanceof EventReportCollection) {
            // Shut down progress dialog
            final RootActivity owner = (RootActivity)getActivity();
            owner.closeProgressDialog();

            // Share subset of data with the activity we will display
            EventReportCollection eventCollection = (EventReportCollection)instigator;
            SharedDataWrapper sharedDataWrapper = SharedDataWrapper.getInstance();
            sharedDataWrapper.setData(eventCollection);

            Intent intent = new Intent(owner, EventReportAlbumActivity.class);
            // The id is recorded in startEventAlbum before the fetch starts. The album opened here
            // preselects that event once the fetch completes.
            intent.putExtra("selectedId", m_latestSelectedEventId);

            // Extra map options based on what the user has selected
            MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(owner);
            List<String> classifications = mapLayerCollection.getSelectedEventClassifications();
            intent.putStringArrayListExtra("eventClassifications",
                    (ArrayList<String>)classifications);

            // Share subset of data with the activity we will display
            sharedDataWrapper.setData(eventCollection);

            // Start an activity for results so we can fetch again when the activity shuts down
            startActivityForResult(intent, MAP_MANAGER_ACTIVITY_RESULT_CODE);
        }
        else if (instigator instanceof RoadSignCollection){
            // The update data is only logged when it is null or reports no changes. The sign
            // markers are still switched on below whenever the sign layer is selected.
            CollectionUpdateData<RoadSign> changeData = ((CollectionUpdateData<RoadSign>) data);
            if (changeData == null || changeData.getChangedCount() == 0){
                CrcLogger.LOG_WARNING(LOG_TAG, "There are no changes to RoadSignCollection");
            }

            final boolean isSignLayerSelected = getMapLayerCollection().isLayerTypeSelected(
                    MapLayerModel.LAYER_TYPE.SIGNS);
            if (isSignLayerSelected) {
                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Sign markers are shown only after a fetch completes, not when the layer
                        // is selected. This is the other half of the SIGNS case in
                        // onMapLayerSelectionChange.
                        getRoadSignsOverlayManager(googleMap).setShouldDisplayMarkers(isSignLayerSelected);
                    }
                });
            }

        }
    }

    /**
     * Log failures to fetch updates
     * @param instigator Fetchable who initiated the fetch
     * @param errorCode  Error code that we got
     */
    @Override
    public void onFetchableFailure(@NotNull Fetchable instigator, int errorCode) {
        if(instigator instanceof EventReportCollection) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of event report collection failed. Error code is " + errorCode);
        }
        else if (instigator instanceof RoadSignCollection){
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of road sign collection failed. Error code is " + errorCode);
        }
    }

    /**
     * Update map when we get a selection change in map layer. This is where we change the overlay
     * manager options and event parameters as well
     * @param instigator  Model from which we received the update. This will be a Map Layer
     * @param mapLayerModel Map layer that we updated
     */
    @Override
    public void onMapLayerCollectionModelChange(@NotNull MapLayerCollection instigator, @NotNull MapLayerModel mapLayerModel) {
        onMapLayerSelectionChange(mapLayerModel);
    }

    /**
     * Remove all references to highlighted road polylines.
     */
    public void removeHighlightedRoadPolylines() {
        // This is safe to call when nothing is highlighted. It also drops the list so a later call
        // does nothing.
        if (m_highlightedRoadPolylines != null) {
            for (Polyline polyline : m_highlightedRoadPolylines)
                polyline.remove();
        }

        m_highlightedRoadPolylines = null;
    }

    /**
     * Update map overlays for event reports or for map features
     * @param checkFollowMeTimer Flag that is true only when we might want to check if a "follow me"
     *                           timer is set.
     */
    public void updateMapOverlays(boolean checkFollowMeTimer) {
        // Are we to fetch event map features?
        MapLayerCollection mapLayerCollection = getMapLayerCollection();
        boolean fetchEventMapFeatures = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.EVENT);
        if(fetchEventMapFeatures) {
            boolean needsToDoUpdate = true;

            if (checkFollowMeTimer && AppModuleConfigurator.getSharedInstance().followMe()) {
                Date currentDate = new Date();
                // The throttle applies only when the caller asks for it and follow-me is
                // configured. It is measured from the last fetch that actually ran. For example,
                // with a fetch at t=0 s, a camera change at t=20 s is skipped and one at t=35 s
                // fetches.
                if (m_lastEventMapFeatureUpdateTime != null && (currentDate.getTime() - m_lastEventMapFeatureUpdateTime.getTime()) < MIN_EVENT_REPORT_UPDATE_TIME) {
                    CrcLogger.LOG_INFO(LOG_TAG, "Time interval is too short. Not updating event map features");
                    needsToDoUpdate = false;
                }
            }

            if (needsToDoUpdate) {
                // The timestamp is taken before the asynchronous fetch starts, so the interval
                // counts from the request, not from when data arrives.
                m_lastEventMapFeatureUpdateTime = new Date();

                // Make new fetches for map features as the map has panned
                updateEventMapFeatures();
            }
        }

        // Are we to fetch cameras?
        boolean fetchCameras = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.CAMERA);
        if(fetchCameras) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    CameraMarkerManager cameraMarkerManager = getCameraMarkerManager(googleMap);
                    // Re-clustering after every camera change keeps the camera clusters matched to
                    // the new zoom and visible area.
                    cameraMarkerManager.doCluster();
                }
            });
        }

        // Are we to fetch RWIS
        boolean fetchRwis = mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.RWIS);
        if(fetchRwis) {
            CrcLogger.LOG_INFO(LOG_TAG, "Rwis Layer selected. Not doing anything currently with the overlays");
        }
    }

    /**
     * Refresh overlay managers for this map manager. We re-add all the markers for each of these
     */
    private void refreshOverlayManagers() {
        // The context is captured now because the callback runs later.
        final Context context = getActivity();
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The event overlay manager is always refreshed. The camera, sign and weather
                // station managers are refreshed only when their modules are enabled.
                EventMapFeatureOverlayManager eventMapFeatureOverlayManager = getEventMapFeatureOverlayManager(googleMap);
                eventMapFeatureOverlayManager.refresh(context, googleMap);

                if(AppModuleConfigurator.areCamerasEnabled(context)) {
                    CameraMarkerManager cameraMarkerManager = getCameraMarkerManager(googleMap);
                    cameraMarkerManager.refresh(context, googleMap);
                }

                if(AppModuleConfigurator.areSignsEnabled(context)){
                    RoadSignsOverlayManager roadSignsOverlayManager = getRoadSignsOverlayManager(googleMap);
                    roadSignsOverlayManager.refresh(context, googleMap);
                }

                if(AppModuleConfigurator.areWeatherStationsEnabled(context)) {
                    RwisMarkerManager rwisMarkerManager = getRwisMarkerManager(googleMap);
                    rwisMarkerManager.refresh(context, googleMap);
                }
            }
        });
    }

    /**
     * Get the map layer collection shared across the app
     * @return  Map layer collection that this map manager fragment is currently using (and that
     * the LayersMenu, for instance, is also using)
     */
    @NotNull
    private MapLayerCollection getMapLayerCollection() {
        // The listener is registered only on first access, so layer changes reach
        // onMapLayerCollectionModelChange exactly once per fragment instance.
        if(m_mapLayerCollection == null) {
            // Use the shared map layer collection instance and listen for changes to it
            m_mapLayerCollection = MapLayerCollection.getSharedInstance(getActivity());
            m_mapLayerCollection.addModelChangeListener(this);
        }
        return m_mapLayerCollection;
    }

    /**
     * Get the current event map feature collection. This is the collection of map overlays for the
     * current selected event layer
     * @return  Event map feature collection that we fetch
     */
    @NotNull
    private EventMapFeatureCollection getEventMapFeatureCollection() {
        if(m_eventMapFeatureCollection == null) {
            m_eventMapFeatureCollection = new EventMapFeatureCollection(getActivity());
        }
        return m_eventMapFeatureCollection;
    }

    /**
     * Get the event map feature overlay manager. This does the heavy lifting for adding and removing
     * the features to and from our map
     * @return  Event map feature overlay manager that we will fill with events. Note that this will
     * not call refresh on the overlay manager
     */
    @NotNull
    private EventMapFeatureOverlayManager getEventMapFeatureOverlayManager(@NotNull GoogleMap googleMap) {
        // The manager is created once, bound to the map passed on the first call. Later calls
        // return it unchanged whatever map they pass, until onDestroy clears the field.
        if(m_eventMapFeatureOverlayManager == null) {
            m_eventMapFeatureOverlayManager = new EventMapFeatureOverlayManager(getActivity(), googleMap, getEventMapFeatureCollection());
        }
        return m_eventMapFeatureOverlayManager;
    }

    /**
     * Get the camera collection for this map fragment
     * @return  Camera collection for this map fragment
     */
    @NotNull
    private CameraCollection getCameraCollection() {
        if(m_cameraCollection == null) {
            // The fetch starts as soon as the collection is created, but only when the camera
            // module is enabled.
            m_cameraCollection = new CameraCollection();

            // Go out on the net and fetch the data we need NOW
            if(AppModuleConfigurator.areCamerasEnabled(getActivity()))
                m_cameraCollection.fetch(getActivity());
        }
        return m_cameraCollection;
    }

    /**
     * Get the camera marker manager
     * @return  Camera marker manager
     */

    @NotNull
    private CameraMarkerManager getCameraMarkerManager(@NotNull GoogleMap googleMap) {
        if(m_cameraMarkerManager == null) {
            CameraCollection cameraCollection = getCameraCollection();
            Activity owner = getActivity();
            m_cameraMarkerManager = new CameraMarkerManager(owner, googleMap, cameraCollection);
        }
        return m_cameraMarkerManager;
    }

    @NotNull
    private RwisCollection getRwisCollection() {
        if (m_rwisCollection == null)
            m_rwisCollection = new RwisCollection();
        return m_rwisCollection;
    }

    @NotNull
    private RwisMarkerManager getRwisMarkerManager(@NotNull GoogleMap googleMap) {
        if(m_rwisMarkerManager == null) {
            RwisCollection rwisCollection = getRwisCollection();
            Activity owner = getActivity();
            m_rwisMarkerManager = new RwisMarkerManager(owner, googleMap, rwisCollection);
        }

        return m_rwisMarkerManager;
    }

    @NotNull
    private RoadSignCollection getRoadSignCollection() {
        if (m_roadSignCollection == null) {
            m_roadSignCollection = new RoadSignCollection(getActivity());
            // Registering here guarantees that every sign fetch result reaches onFetchableUpdate.
            m_roadSignCollection.addListener(this);
        }
        return m_roadSignCollection;
    }

    @NotNull
    private RoadSignsOverlayManager getRoadSignsOverlayManager(@NotNull GoogleMap googleMap) {
        if(m_roadSignsOverlayManager == null) {
            RoadSignCollection roadSignCollection = getRoadSignCollection();
            Activity owner = getActivity();
            m_roadSignsOverlayManager = new RoadSignsOverlayManager(owner, googleMap, roadSignCollection);
        }

        return m_roadSignsOverlayManager;
    }

    @NotNull
    private StaticLayersMarkerManager getStaticLayersMarkerManager(@NotNull GoogleMap googleMap) {
        if (m_staticLayersMarkerManager == null) {
            m_staticLayersMarkerManager = new StaticLayersMarkerManager(getActivity(), googleMap);
        }
        return m_staticLayersMarkerManager;
    }

    /**
     * Register click listeners, padding and UI settings on the google map
     */
    private void configureGoogleMap(@NotNull GoogleMap googleMap) {
        Resources r = getResources();

        DisplayMetrics metrics = r.getDisplayMetrics();
        float scaleFactor = metrics.scaledDensity;

        // Register our map overlay click listeners. This is one for markers and one for polylines
        googleMap.setOnMarkerClickListener(new MapManagerOnMarkerClickListener());
        googleMap.setOnPolylineClickListener(new MapManagerOnPolylineClickListener());

        try {
            // The my-location dot needs location permission. Without it this throws, and the map
            // works without the dot.
            googleMap.setMyLocationEnabled(true);
        } catch(SecurityException exception) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to display location as permission has not been granted");
        }
        // The padding keeps map content and fitted bounds clear of the top and bottom bars. For
        // example, with a scaledDensity of 2.0 that is 8 pixels at the sides and 96 at the top and
        // bottom.
        googleMap.setPadding((int) (MAP_SIDE_PADDING * scaleFactor),
                (int) (MAP_TOP_BOTTOM_PADDING * scaleFactor),
                (int) (MAP_SIDE_PADDING * scaleFactor),
                (int) (MAP_TOP_BOTTOM_PADDING * scaleFactor));

        // Disable rotate and tilt gestures, the location button and the zoom controls
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // The built-in location button and zoom controls are turned off, so location and zoom are
        // driven through this fragment's methods such as zoomIn, zoomOut and setCenter.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
    }

    /**
     * Fetch event map features if we are to do so. We will not do so if, for instance, no event
     * layers are actually selected
     */
    private void updateEventMapFeatures() {
        // What event classifications should we fetch?
        MapLayerCollection mapLayerCollection = getMapLayerCollection();
        final List<String> eventClassifications = mapLayerCollection.getSelectedEventClassifications();

        // Go out on the net and fetch the data we need NOW only if data needs to be fetched
        final EventMapFeatureCollection eventCollection = getEventMapFeatureCollection();
        // With no event classifications selected, nothing is fetched. The collection is reset
        // instead, so overlays from the previous selection disappear from the map.
        if (eventClassifications.size() > 0) {
            // Make sure we get the google map so we can fetch event collection bounds
            MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                    EventMapFeatureCollection.FetchParamsBuilder builder = new EventMapFeatureCollection.FetchParamsBuilder()
                            .setEventClassifications(eventClassifications)
                            .setBounds(bounds)
                            .setZoom((int) googleMap.getCameraPosition().zoom);
                    try {
                        eventCollection.fetch(builder.toJSON());
                    } catch (JSONException e) {
                        CrcLogger.LOG_ERROR(LOG_TAG, "Error fetching event map features\n" + e);
                    }
                }
            });
        } else {
            // If we don't have any event classifications, this means that we shouldn't do a fetch.
            // This also means that the new set of map overlays would be empty so we should reset
            // the collection
            eventCollection.reset();
        }
    }

    /**
     * Do the work necessary to start a new album activity
     * @param id ID of the event we will open an album for
     */
    private void startEventAlbum(@NotNull final String id) {
        final RootActivity owner = (RootActivity)MapManagerFragment.this.getActivity();
        // The dialog stays up until the fetched EventReportCollection arrives in
        // onFetchableUpdate, which closes it before opening the album.
        owner.showProgressDialog();

        final MapManagerFragment thisMapManagerFragment = this;

        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                m_latestSelectedEventId = id;

                // Go out on the net and fetch the data we need NOW
                MapLayerCollection mapLayerCollection = getMapLayerCollection();
                List<String> eventClassifications = mapLayerCollection.getSelectedEventClassifications();
                LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                EventReportCollection.FetchParamsBuilder builder = new EventReportCollection.FetchParamsBuilder()
                        .setBounds(bounds)
                        .setEventClassifications(eventClassifications);
                // A fresh collection is created for every event click. Registering this fragment
                // as listener routes the result to onFetchableUpdate, which shares the data and
                // starts EventReportAlbumActivity.
                EventReportCollection eventReportCollection = new EventReportCollection();
                eventReportCollection.addListener(thisMapManagerFragment);
                eventReportCollection.fetch(owner, builder.toMap());
            }
        });
    }

    /**
     * Do the work necessary to start an RWIS album
     * @param id    ID of the selected RWIS station. We show this station first
     */
    private void startRwisAlbum(final @NotNull Integer id) {
        // We're going to display an RWIS album activity with the RWIS stations within the
        // current bounds
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Latest map bounds
                LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                // Filter out the collection of stations to only the ones in the bounds
                RwisCollection rwisCollection = getRwisCollection();
                // Only stations inside the visible region are handed to the RWIS album.
                RwisCollection rwisInBounds = rwisCollection.getStationsInBounds(latLngBounds);

                // Share subset of data with the activity we will display
                SharedDataWrapper sharedDataWrapper = SharedDataWrapper.getInstance();
                sharedDataWrapper.setData(rwisInBounds);

                // Start activity
                Activity owner = getActivity();
                Intent intent = new Intent(owner, RwisAlbumActivity.class);
                intent.putExtra("selectedId", id);
                startActivityForResult(intent, MAP_MANAGER_ACTIVITY_RESULT_CODE);
            }
        });
    }

    /**
     * When the user selects/deselects a map layer, we will have to do some work to update our
     * overlay managers. Lets encapsulate all that work in one spot
     * @param mapLayerModel Layer that we changed
     */
    private void onMapLayerSelectionChange(@NotNull final MapLayerModel mapLayerModel) {
        final MapManagerFragment thisMapManagerFragment = this;

        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                switch (mapLayerModel.getType()) {
                    case EVENT:
                        MapLayerCollection mapLayerCollection = getMapLayerCollection();
                        boolean isEventLayerSelected = mapLayerCollection.isLayerTypeSelected(
                                MapLayerModel.LAYER_TYPE.EVENT);

                        EventMapFeatureOverlayManager eventMapFeatureOverlayManager = getEventMapFeatureOverlayManager(googleMap);
                        // The event overlays are shown or hidden according to whether any event
                        // layer type is still selected, not only the one that changed.
                        eventMapFeatureOverlayManager.setShouldDisplayMarkers(isEventLayerSelected);

                        // Either fetch or reset the collection of map features
                        updateEventMapFeatures();

                        break;
                    case TRAFFIC:
                        // Do we toggle on or off raw traffic?
                        boolean trafficLayersSelected = mapLayerModel.isSelected();
                        // The traffic layer is a built-in map feature, so no collection or overlay
                        // manager is involved.
                        googleMap.setTrafficEnabled(trafficLayersSelected);
                        break;
                    case CAMERA:
                        // Are we to toggle on or off cameras?
                        boolean cameraLayersSelected = mapLayerModel.isSelected();

                        CameraCollection cameraCollection = getCameraCollection();
                        CameraMarkerManager cameraMarkerManager = getCameraMarkerManager(googleMap);
                        // Cameras are fetched only when none are loaded yet. Toggling the layer
                        // again reuses the loaded cameras.
                        if(cameraLayersSelected && cameraCollection.getAllModels().size() == 0) {
                            // Fetch cameras if we don't have any yet
                            cameraCollection.fetch(getActivity());
                        }
                        cameraMarkerManager.setShouldDisplayMarkers(cameraLayersSelected);
                        if(cameraLayersSelected)
                            cameraMarkerManager.doCluster();
                        break;
                    case RWIS:
                        // Are we to toggle on RWIS?
                        boolean rwisLayersSelected = mapLayerModel.isSelected();

                        RwisCollection rwisCollection = getRwisCollection();
                        RwisMarkerManager rwisMarkerManager = getRwisMarkerManager(googleMap);
                        // RWIS stations are fetched only when the collection is empty. Deselecting
                        // resets it, so the next selection fetches fresh data.
                        if(rwisLayersSelected && rwisCollection.getAllModels().size() == 0) {
                            rwisCollection.addListener(thisMapManagerFragment);
                            rwisCollection.fetch(getActivity());
                        }
                        else if(!rwisLayersSelected) {
                            rwisCollection.reset();
                        }

                        rwisMarkerManager.setShouldDisplayMarkers(rwisLayersSelected);
                        break;
                    case STATIC_CONTENT:
                        StaticLayersMarkerManager staticLayersMarkerManager = getStaticLayersMarkerManager(googleMap);
                        // The marker manager decides from the model itself whether to add or
                        // remove that static layer.
                        staticLayersMarkerManager.updateOverlays(mapLayerModel);
                        break;
                    case SIGNS:
                        boolean roadSignsLayersSelected = mapLayerModel.isSelected();
                        // Selecting the sign layer only starts a fetch. Markers appear once
                        // onFetchableUpdate receives the RoadSignCollection update, while
                        // deselecting hides them immediately.
                        if(roadSignsLayersSelected) {
                            RoadSignCollection roadSignCollection = getRoadSignCollection();
                            // We will receive a fetch update when this data is available, and then
                            // we can show all sign markers
                            roadSignCollection.fetch(JsonNodeFactory.instance.objectNode());
                        }else {
                            // Remove Road Sign markers
                            RoadSignsOverlayManager roadSignsOverlayManager = getRoadSignsOverlayManager(googleMap);
                            roadSignsOverlayManager.setShouldDisplayMarkers(roadSignsLayersSelected);
                        }
                        break;
                    default:
                }
            }
        });

    }

    /**
     * Save the state of this fragment to shared preferences. The location and zoom are read back
     * when the map is centered again. We save location and zoom data as well as which map layers
     * are selected
     */
    private void saveStateToPreferences() {
        final Context context = getActivity();

        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // The editor is obtained now, but values are written only when the map is ready.
        final SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();

        // Save which layers we were showing now: the map answers later, after onDestroy has
        // dropped the shared MapLayerCollection when the activity is finishing.
        MapLayerCollection.getSharedInstance(context).saveToPreferences(context);

        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // There is no "putDouble()" in java shared preferences, so we store the raw bits using "doubleToRawLongBits(double value)"
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                double latitude = cameraPosition.target.latitude;
                double longitude = cameraPosition.target.longitude;
                float zoom = cameraPosition.zoom;
                // These keys and encodings are read back by FitDefaultBoundsCameraChangeListener.
                // apply() writes in the background, so a read straight after may not see the
                // values on disk yet, but the in-memory preferences already hold them.
                preferencesEditor.putLong(SHARED_PREFERENCE_LATITUDE_KEY, Double.doubleToRawLongBits(latitude))
                        .putLong(SHARED_PREFERENCE_LONGITUDE_KEY, Double.doubleToRawLongBits(longitude))
                        .putFloat(SHARED_PREFERENCE_ZOOM_KEY, zoom)
                        .apply();
            }
        });
    }

    @Override
    public void knowledgeConeChanged(@NotNull final KnowledgeConeSector knowledgeConeSector) {
        MapManagerFragment.this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The previous cone, its direction line and its arrows are removed first, so at
                // most one knowledge cone is on the map at a time.
                clearKnowledgeConePolygon();
                drawKnowledgeConePolyline(knowledgeConeSector, googleMap);

                // Draw a polygon on the map that corresponds to the JTS polygon
                com.vividsolutions.jts.geom.Polygon jtsPolygon = knowledgeConeSector.getPolygon();
                Coordinate[] jtsCoordinates = jtsPolygon.getCoordinates();
                PolygonOptions polyOptions = new PolygonOptions();
                for (Coordinate jtsCoordinate : jtsCoordinates) {
                    // JTS stores x as longitude and y as latitude, while LatLng takes latitude
                    // first. The swap here keeps the cone in the right place.
                    LatLng coordinate = new LatLng(jtsCoordinate.y, jtsCoordinate.x);
                    polyOptions.add(coordinate);
                }
                // The stroke and fill use the same color resource, so the cone edge and body look
                // the same.
                float density = getActivity().getResources().getDisplayMetrics().scaledDensity;
                polyOptions.strokeWidth(3 * density);
                polyOptions.strokeColor(getActivity().getResources().getColor(R.color.knowledge_cone_color));
                polyOptions.fillColor(getActivity().getResources().getColor(R.color.knowledge_cone_color));

                m_knowledgeConePolygon = googleMap.addPolygon(polyOptions);

            }
        });
    }

    /**
     * This can be called repeatedly. Each shape is removed from the map only if present, and its
     * field is nulled so a second call does nothing.
     */
    public void clearKnowledgeConePolygon() {
        if (m_knowledgeConePolygon != null) {
            m_knowledgeConePolygon.remove();
            m_knowledgeConePolygon = null;
        }
        if (m_directionPolyline != null) {
            m_directionPolyline.remove();
            m_directionPolyline = null;
        }
        if (m_arrowPolylines != null) {
            for (Polyline arrowPolyline : m_arrowPolylines)
                arrowPolyline.remove();
            m_arrowPolylines = null;
        }
    }

    private void drawKnowledgeConePolyline(@NotNull KnowledgeConeSector knowledgeConeSector, @NotNull GoogleMap googleMap) {

        // The direction line and its arrows are drawn only when both end coordinates exist. The
        // cone polygon is drawn regardless.
        if (knowledgeConeSector.getFirstCoordinate() != null && knowledgeConeSector.getSecondCoordinate() != null) {
            PolylineOptions kCpolylineOptions = new PolylineOptions();
            ArrayList<LatLng> coordinates = new ArrayList<LatLng>(2);
            coordinates.add(knowledgeConeSector.getFirstCoordinate());
            coordinates.add(knowledgeConeSector.getSecondCoordinate());
            kCpolylineOptions.addAll(coordinates);
            float density = getActivity().getResources().getDisplayMetrics().scaledDensity;
            kCpolylineOptions.width(3 * density);
            kCpolylineOptions.color(getActivity().getResources().getColor(R.color.knowledge_cone_color));
            // This is kept in a field so clearKnowledgeConePolygon can remove it along with the
            // polygon and arrows.
            m_directionPolyline = googleMap.addPolyline(kCpolylineOptions);
            drawArrows(m_directionPolyline, googleMap);
        }

    }

    private void drawArrows(Polyline directionPolyline, GoogleMap googleMap) {
        ArrayList<LatLng> directionPoints = (ArrayList<LatLng>) directionPolyline.getPoints();
        // Arrow positions are interpolated along the direction line's points using the current map
        // projection.
        ArrayList<InterpolatedPoint> interpolatedPoints = GeometryHelper.getDirectionPoints(directionPoints, googleMap, 20, 20, 30, true);
        // Arrow polylines are appended to one list so clearKnowledgeConePolygon can remove every
        // one of them. The list is nulled there and recreated on the next draw.
        if (m_arrowPolylines == null)
            m_arrowPolylines = new ArrayList<>();
        for (InterpolatedPoint interpolatedPoint : interpolatedPoints) {
            // Each interpolated point along the direction line gets its own open arrow head, which
            // may consist of several polylines.
            ArrayList<Polyline> arrowPolylines = ArrowHead.buildOpenArrowWithPoint(interpolatedPoint, googleMap, false, getActivity());
            m_arrowPolylines.addAll(arrowPolylines);
        }

    }


}
