/*
 * Carries one marker wrapper and its rendered icon from the camera cluster task's background step
 * to onPostExecute, which reads these package-private fields directly to apply the icon.
 */
package crc.carsapp.util.tasks;

import com.google.android.gms.maps.model.BitmapDescriptor;

import crc.carsapp.util.GoogleMapsMarkerWrapper;

import org.jetbrains.annotations.NotNull;

class CameraClusterImageTaskResultWrapper {

    @NotNull
    GoogleMapsMarkerWrapper m_marker;

    @NotNull
    BitmapDescriptor m_bitmapDescriptor;

    CameraClusterImageTaskResultWrapper(
        @NotNull GoogleMapsMarkerWrapper marker,
        @NotNull BitmapDescriptor bitmapDescriptor
    ) {
        m_marker = marker;
        m_bitmapDescriptor = bitmapDescriptor;
    }

}
