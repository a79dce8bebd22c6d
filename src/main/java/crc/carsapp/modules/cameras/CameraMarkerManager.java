package crc.carsapp.modules.cameras;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.modules.cameras.collections.CameraCollection;
import crc.carsapp.modules.cameras.models.Camera;
import crc.carsapp.overlayManagers.OverlayManager;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.tasks.CameraClusterAsyncTaskDataWrapper;
import crc.carsapp.util.tasks.CreateCameraClusterImageAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CameraMarkerManager - This class handles the map marker associated with a camera model via CameraCollection class.
 *
 */
public class CameraMarkerManager extends OverlayManager<Camera> {
    @SuppressWarnings("WeakerAccess")
    private static final String LOG_TAG = "CameraMarkerManager";

    // Cluster and grid constants
    private static final int CLUSTER_GRID_WIDTH = 100;
    private static final int CLUSTER_GRID_HEIGHT = 100;
    /**
     * Buckets holding fewer than 5 markers show them individually; 5 or more are replaced by one
     * cluster marker.
     */
    private static final int CLUSTER_COUNT_THRESHOLD = 5;

    // Temporary lookup table used during cluster generation
    private @NotNull HashMap<String, ArrayList<GoogleMapsMarkerWrapper>> m_clusters = new HashMap<>();

    // The current list of cluster markers that exist in the map
    private @NotNull List<GoogleMapsMarkerWrapper> m_clusterMarkers = new ArrayList<>();

    // The last zoom level used for clustering
    private float m_clusterZoomLevel = -1f;

    /**
     * Constructor.
     * @param context - Current context.
     * @param gmap - Reference to Google Map object.
     * @param cameraCollection - Reference to CameraCollection object associated with this CameraMarkerManager.
     */
    public CameraMarkerManager(@NotNull Context context, @NotNull GoogleMap gmap, @NotNull CameraCollection cameraCollection) {
        m_context = context;
        m_map = gmap;

        setCollection(cameraCollection);
    }

    /**
     * Get the scaled cluster grid width.  This is based on the screen density.
     * @param context - Used to access app resources.
     * @return the grid width scaled for the density of the screen.
     */
    public static int getScaledClusterGridWidth(@NotNull Context context) {
        // Return the cluster grid width proportionate to screen density
        //
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so cells grow with that setting as well.
        // For example, at 2.0 a 100 unit cell becomes 200 px.
        float density = metrics.scaledDensity;

        return (int)(CLUSTER_GRID_WIDTH * density);
    }

    /**
     * Get the scaled height of cluster grids.  This is based on the screen density.
     * @param context - Used to access app resources.
     * @return Height of clusters scaled for the density of the screen.
     */
    public static int getScaledClusterGridHeight(@NotNull Context context) {
        // Return the cluster grid height proportionate to screen density
        //
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.scaledDensity;

        return (int)(CLUSTER_GRID_HEIGHT * density);
    }

    /**
     * Clusters camera marker markers based on screen real estate.  Clustering is based on the size of cell regions on a grid
     * that is imposed onto the current projection.  Existing markers that reside within the same grid region are logically
     * clustered.  If the number of markers reaches a certain threshold, a cluster marker is instantiated and the logical cluster
     * markers are set to hidden.
     */
    public void doCluster() {
        // Without forcing, this is a no-op unless zoom has moved more than 0.3 since the last
        // clustering.
        doCluster(false);
    }

    /**
     *  Clusters camera marker markers based on screen real estate.  Clustering is based on the size of cell regions on a grid
     * that is imposed onto the current projection.
     *
     * @param forceRefresh - Does clustering regardless of current zoom level.  Clustering will normally only
     *                     occur when the projected zoom level has changed.
     */
    private void doCluster(boolean forceRefresh) {
        Projection projection = m_map.getProjection();

        // Get current zoom level and decide if re-clustering is necessary
        //
        float zoom = m_map.getCameraPosition().zoom;

        boolean clusterNow = forceRefresh;

        // The initial -1 is far from any map zoom, so the first call always clusters. A forced
        // pass also records the zoom, so later unforced calls compare against it.
        if (Math.abs(zoom - m_clusterZoomLevel) > 0.3f) {
            m_clusterZoomLevel = zoom;

            clusterNow = true;
        }

        if (clusterNow) {
            // Restart logical cluster creation
            //
            m_clusters = new HashMap<>();

            // These shadow the unscaled constants and are read again per pass, so a changed
            // density or font scale applies on the next recluster.
            int CLUSTER_GRID_WIDTH = getScaledClusterGridWidth(m_context);
            int CLUSTER_GRID_HEIGHT = getScaledClusterGridHeight(m_context);

            // Place existing camera markers in grid cells
            //
            for (GoogleMapsMarkerWrapper marker : getAllMarkers()) {
                // Hide marker until we're sure if it should be part of a cluster
                //
                marker.setVisible(false);

                Point screenPoint = projection.toScreenLocation(marker.getPosition());

                // Decide what bucket to place the camera marker
                //
                int gridX = (int) Math.floor((double) screenPoint.x / CLUSTER_GRID_WIDTH);
                int gridY = (int) Math.floor((double) screenPoint.y / CLUSTER_GRID_HEIGHT);

                // Put in spot inside of dictionary
                //
                String key = String.format("%d,%d", gridX, gridY);

                ArrayList<GoogleMapsMarkerWrapper> cluster = m_clusters.get(key);

                if (cluster == null) {
                    cluster = new ArrayList<>();
                    m_clusters.put(key, cluster);
                }

                // Add marker to cluster "bucket"
                //
                cluster.add(marker);
            }

            // Remove cluster markers from previous pass
            //
            for (GoogleMapsMarkerWrapper clusterMarker : m_clusterMarkers) {
                // Old cluster markers must be removed before the list is replaced, or they would
                // stay on the map with no reference.
                clusterMarker.remove();
            }

            m_clusterMarkers = new ArrayList<>();

            ArrayList<CameraClusterAsyncTaskDataWrapper> backgroundIconTaskDataList = new ArrayList<>();

            // Decide which clusters need cluster markers and which do not based on threshold
            //
            for (Map.Entry<String, ArrayList<GoogleMapsMarkerWrapper>> entry : m_clusters.entrySet()) {
                ArrayList<GoogleMapsMarkerWrapper> value = entry.getValue();

                if (value.size() < CLUSTER_COUNT_THRESHOLD) {
                    // Under threshold.  Don't create a cluster marker
                    //
                    // Make all the markers visible
                    //
                    for (GoogleMapsMarkerWrapper marker : value) {
                        marker.setVisible(true);
                    }
                } else {
                    // Add a cluster marker
                    //
                    String key = entry.getKey();
                    String[] fields = key.split(",");
                    int centerGridX = Integer.parseInt(fields[0]);
                    int centerGridY = Integer.parseInt(fields[1]);

                    // Cluster marker sits at the cell centre in screen pixels. For example, gridX
                    // 3 with 200 px cells gives 3*200+100 = 700.
                    int centerX = (centerGridX * CLUSTER_GRID_WIDTH + CLUSTER_GRID_WIDTH / 2);
                    int centerY = (centerGridY * CLUSTER_GRID_HEIGHT + CLUSTER_GRID_HEIGHT / 2);

                    Point centerPt = new Point(centerX, centerY);
                    LatLng clusterPosition = projection.fromScreenLocation(centerPt);

                    // Create the map marker representing the cluster
                    //
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(clusterPosition);
                    markerOptions.anchor(0.5f, 0.5f); // Center "hot" marker
                    markerOptions.visible(false); // Hide marker until its icon is set

                    // Create MapMarker that will be used to display cluster
                    //
                    GoogleMapsMarkerWrapper clusterMarker = new GoogleMapsMarkerWrapper(markerOptions, m_map);

                    // Recording it here lets isClusterMarker recognise it and lets the next pass
                    // or removeAllOverlays remove it.
                    m_clusterMarkers.add(clusterMarker);

                    int count = value.size();

                    CameraClusterAsyncTaskDataWrapper taskData = new CameraClusterAsyncTaskDataWrapper(clusterMarker, count);

                    backgroundIconTaskDataList.add(taskData);
                }
            }

            CreateCameraClusterImageAsyncTask task = new CreateCameraClusterImageAsyncTask(m_context);

            // All cluster icons are built in one background task. The list is passed even when
            // empty.
            task.execute(backgroundIconTaskDataList);
        }
    }

    @Override
    protected void addOverlaysForModels(@NotNull List<Camera> newModels) {
        // Instantiate marker objects for the camera models
        //
        for (Camera camera : newModels) {
            // A mapping of marker objects that were created for a camera are cached so we don't re-create marker
            // objects every time we get a new collection of cameras
            //

            // Get the list of map markers associated with this camera
            //
            int cameraID = camera.getId();
            // Each camera ID maps to a one-element list, so only index 0 is ever created or moved.
            List<GoogleMapsMarkerWrapper> markers = m_markers.get(cameraID);

            BitmapDescriptor cameraMarkerImage = BitmapDescriptorFactory.fromResource(R.drawable.menu_cameras);

            // An empty list is treated like a missing one and gets a new marker.
            if ((markers == null) || (markers.size() == 0)) {
                // First time seeing camera, create and fill out map marker
                //
                MarkerOptions markerOptions = new MarkerOptions().position(camera.getLocation()).icon(cameraMarkerImage).anchor(0.5f, 0.5f); // Center "hot" marker

                GoogleMapsMarkerWrapper marker = new GoogleMapsMarkerWrapper(markerOptions, m_map);

                ArrayList<GoogleMapsMarkerWrapper> cameraMarkers = new ArrayList<>(1);
                cameraMarkers.add(marker);

                m_markers.put(camera.getId(), cameraMarkers);
            } else {
                // The camera just changed location
                //
                markers.get(0).setPosition(camera.getLocation());
            }
        }

        // Cluster markers before they are displayed
        //
        doCluster(true);
    }

    @Override
    public void removeAllOverlays() {
        // Run parent-class method first
        //
        super.removeAllOverlays();

        // Clear marker clusters
        //
        for (GoogleMapsMarkerWrapper clusterMarker : m_clusterMarkers) {
            clusterMarker.remove();
        }

        // Both are replaced after removal so isClusterMarker and the next pass see no stale
        // entries.
        m_clusterMarkers = new ArrayList<>();
        m_clusters = new HashMap<>();
    }

    @Override
    public void onFetchableUpdate(@NotNull Fetchable sender, @Nullable Object data) {
        if (data != null) {
            // Unchecked cast. It assumes the data from the camera collection is always
            // CollectionUpdateData of Camera.
            CollectionUpdateData<Camera> updateData = (CollectionUpdateData<Camera>)data;

            // Remove the map markers for all the cameras that were removed
            //
            List<Camera> removedCameras = updateData.getRemovedModels();

            // Removals run before additions, so a camera listed in both gets a fresh marker rather
            // than a moved one.
            for (Camera camera : removedCameras) {
                int cameraID = camera.getId();

                // Remove all markers for this camera from the map
                //
                List<GoogleMapsMarkerWrapper> markers = m_markers.remove(cameraID);

                if (markers != null) {
                    // Remove markers from map
                    //
                    for (GoogleMapsMarkerWrapper marker : markers) {
                        marker.remove();
                    }
                }
            }

            // While markers are hidden, removed cameras still lose their markers, but no new
            // markers are added.
            if (m_shouldDisplayMarkers) {
                // Update the map markers using the new cameras
                //
                List<Camera> newCameras = updateData.getNewModels();

                addOverlaysForModels(newCameras);
            }
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable sender, int errorCode) {
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of camera collection failed. Error code is " + errorCode);
    }

    /**
     * Checks to see if the given marker object is a cluster marker.
     *
     * @param marker - Reference to map marker object.
     * @return True if the given marker object is a cluster marker.
     */
    public boolean isClusterMarker(@NotNull Marker marker) {
        // Iterate each cluster marker and compare against the given one
        //
        for (GoogleMapsMarkerWrapper clusterMarker : m_clusterMarkers) {
            Marker nativeMarker = clusterMarker.getMarker();

            // Comparison is against the native Marker the map passes in. Wrappers with no native
            // marker are skipped.
            if ((nativeMarker != null) && nativeMarker.equals(marker))
                return true;
        }

        return false;
    }
}
