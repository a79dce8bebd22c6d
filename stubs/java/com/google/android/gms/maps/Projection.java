// Stand-in for Google Play services' Projection: a Web-Mercator projection (256 dp tiles, no tilt or rotation) of one
// camera position over the map view's size, between screen points and LatLng.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double scale; // pixels per world width

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        scale = 256 * density * Math.pow(2, camera.zoom);
    }

    // Web-Mercator world coordinates in [0, 1]
    static double x(double longitude) { return (longitude + 180) / 360; }
    static double y(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y)))))), x * 360 - 180);
    }

    /**
     * Only the camera's target and zoom are read here, and its tilt and bearing are ignored,
     * unlike Google Maps, whose Projection maps screen points through the tilted and rotated
     * camera.
     */
    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx -= Math.floor(dx + 0.5); // nearest copy of the world
        return new Point((int) Math.round(width / 2.0 + dx * scale),
                (int) Math.round(height / 2.0 + (y(location.latitude) - y(camera.target.latitude)) * scale));
    }

    public LatLng fromScreenLocation(Point point) { return fromScreenLocation(point.x, point.y); }

    LatLng fromScreenLocation(double px, double py) {
        return latLng(x(camera.target.longitude) + (px - width / 2.0) / scale, y(camera.target.latitude) + (py - height / 2.0) / scale);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height)), nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0)), farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = width >= scale ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, 180))
                : new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
