// Stand-in for Google Play services' CameraUpdateFactory: camera moves by zoom, target or bounds (bounds fitted in
// Web-Mercator over the map view's size, or the given size, less the padding).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate zoomIn() { return zoom(1); }
    public static CameraUpdate zoomOut() { return zoom(-1); }
    private static CameraUpdate zoom(float amount) { return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing)); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing)); }
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing)); }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(c, bounds, w, h, padding, d));
    }

    /** A size of 0 (a view not laid out yet) falls back to the map view's size. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((c, w, h, d) -> width > 0 && height > 0 ? fit(c, bounds, width, height, padding, d) : fit(c, bounds, w, h, padding, d));
    }

    /** A null bounds leaves the camera where it is. */
    private static CameraPosition fit(CameraPosition c, LatLngBounds b, int width, int height, int padding, float density) {
        if (b == null) return c;
        double span = b.northeast.longitude - b.southwest.longitude;
        if (span < 0) span += 360;
        double x0 = Projection.x(b.southwest.longitude), y0 = Projection.y(b.northeast.latitude), y1 = Projection.y(b.southwest.latitude);
        double fitX = Math.max(1, width - 2 * padding) / (span / 360 * 256 * density);
        double fitY = Math.max(1, height - 2 * padding) / ((y1 - y0) * 256 * density);
        float zoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
        return new CameraPosition(Projection.latLng(x0 + span / 720, (y0 + y1) / 2), zoom, c.tilt, c.bearing);
    }
}
