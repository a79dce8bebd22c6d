/*
 * Package-private holder pairing a marker with the bitmap descriptor prepared for it. Code in the
 * same package reads its fields directly, with no getters.
 */
package crc.carsapp.util.tasks;

import com.google.android.gms.maps.model.BitmapDescriptor;

import crc.carsapp.util.GoogleMapsMarkerWrapper;

import org.jetbrains.annotations.NotNull;

class SignsMarkerImageTaskResultWrapper
{
    @NotNull GoogleMapsMarkerWrapper m_marker;
    @NotNull BitmapDescriptor m_bitmapDescriptor;

    SignsMarkerImageTaskResultWrapper(@NotNull GoogleMapsMarkerWrapper marker, @NotNull BitmapDescriptor bitmapDescriptor)
    {
        m_marker = marker;
        m_bitmapDescriptor = bitmapDescriptor;
    }
}
