package crc.carsapp.overlayManagers;

import crc.carsapp.util.GoogleMapsMarkerWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Interface that describes a class that can be queried as to whether or not it manages a given
 * marker.
 */
public interface OverlayQueryable {

    public boolean hasMarker(@Nullable GoogleMapsMarkerWrapper marker);
}
