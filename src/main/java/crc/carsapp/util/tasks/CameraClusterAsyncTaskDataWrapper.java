/*
 * Pairs a marker wrapper with the cluster size whose icon CreateCameraClusterImageAsyncTask
 * renders off the main thread; both values are set at construction and only read through getters.
 */
package crc.carsapp.util.tasks;

import crc.carsapp.util.GoogleMapsMarkerWrapper;

import org.jetbrains.annotations.NotNull;

public class CameraClusterAsyncTaskDataWrapper {

    @NotNull
    private GoogleMapsMarkerWrapper m_marker;

    private int m_clusterSize;

    public CameraClusterAsyncTaskDataWrapper( @NotNull GoogleMapsMarkerWrapper marker, int clusterSize ) {
        m_marker = marker;
        m_clusterSize = clusterSize;
    }

    @NotNull
    public GoogleMapsMarkerWrapper getMarker() {
        return m_marker;
    }

    public int getClusterSize() {
        return m_clusterSize;
    }

}
