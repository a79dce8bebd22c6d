// Stand-in for Google Play services' GoogleMap: keeps what the code adds (markers, polylines, polygons, circles), its
// camera and listeners, and a Web-Mercator Projection over the map view's size; draws the shapes plainly; a drag on the
// map view pans the camera. Camera changes reach the camera-change listener posted to the main looper (one also follows setting the listener).
// Extras for tests: getMarkers(), getPolylines(), getPolygons(), clickMarker(), clickPolyline(), longClickMap().
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private boolean cameraChangePosted;
    View view; // the map view; set by SupportMapFragment

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) { Marker m = new Marker(options, markers); markers.add(m); return m; }
    public Polyline addPolyline(PolylineOptions options) { Polyline p = new Polyline(options, polylines); polylines.add(p); return p; }
    public Polygon addPolygon(PolygonOptions options) { Polygon p = new Polygon(options, polygons); polygons.add(p); return p; }
    public Circle addCircle(CircleOptions options) { Circle c = new Circle(options, circles); circles.add(c); return c; }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.move.apply(camera, width(), height(), density());
        camera = new CameraPosition(c.target, Math.max(2, Math.min(21, c.zoom)), c.tilt, c.bearing);
        postCameraChange();
    }

    /**
     * The move is applied at once with no animation, unlike the real map, which animates the
     * camera over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    /** A finger dragged by (dx, dy) pixels: the camera follows so that the place under the finger stays under it. */
    void drag(float dx, float dy) {
        LatLng target = getProjection().fromScreenLocation(width() / 2.0 - dx, height() / 2.0 - dy); // unrounded: slow drags add up
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        postCameraChange();
    }

    public Projection getProjection() { return new Projection(camera, width(), height(), density()); }

    public UiSettings getUiSettings() { return uiSettings; }
    /**
     * These three calls are ignored: the real map shows a my-location layer, shows a traffic
     * layer, and shifts the camera centre and controls by the padding, none of which this stub
     * does.
     */
    public void setMyLocationEnabled(boolean enabled) {}
    public void setTrafficEnabled(boolean enabled) {}
    public void setPadding(int left, int top, int right, int bottom) {}

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnPolylineClickListener(OnPolylineClickListener listener) { polylineClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; postCameraChange(); }
    /**
     * The callback is posted right away, whereas the real map calls it only once the map has
     * finished rendering.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) { if (callback != null) main.post(callback::onMapLoaded); }

    // Test extras: what is on the map, and taps that reach the listeners set by the code
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }
    public boolean clickMarker(Marker marker) { return markerClickListener != null && markerClickListener.onMarkerClick(marker); }
    public void clickPolyline(Polyline polyline) { if (polylineClickListener != null && polyline.isClickable()) polylineClickListener.onPolylineClick(polyline); }
    public void longClickMap(LatLng point) { if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(point); }

    private void postCameraChange() {
        if (cameraChangePosted) return;
        cameraChangePosted = true;
        main.post(() -> {
            cameraChangePosted = false;
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        });
    }

    // A view not laid out yet is taken to fill the screen.
    private int width() { return view != null && view.getWidth() > 0 ? view.getWidth() : android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels; }
    private int height() { return view != null && view.getHeight() > 0 ? view.getHeight() : android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels; }
    private float density() { return android.content.res.Resources.getSystem().getDisplayMetrics().density; }

    void draw(Canvas canvas) {
        Projection p = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon g : polygons) {
            Path path = path(p, g.getPoints());
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(g.getFillColor());
            canvas.drawPath(path, paint);
            stroke(canvas, paint, path, g.getStrokeColor(), g.getStrokeWidth());
        }
        for (Polyline l : polylines) stroke(canvas, paint, path(p, l.getPoints()), l.getColor(), l.getWidth());
        for (Circle c : circles) {
            Point centre = p.toScreenLocation(c.getCenter());
            float r = Math.abs(centre.y - p.toScreenLocation(new LatLng(c.getCenter().latitude + c.getRadius() / 111320, c.getCenter().longitude)).y);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getFillColor());
            canvas.drawCircle(centre.x, centre.y, r, paint);
        }
        float d = density();
        for (Marker m : markers) {
            if (!m.isVisible()) continue;
            Point at = p.toScreenLocation(m.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffffff);
            canvas.drawCircle(at.x, at.y, 7 * d, paint);
            paint.setColor(0xffc62828);
            canvas.drawCircle(at.x, at.y, 5 * d, paint);
        }
    }

    private static Path path(Projection p, List<LatLng> points) {
        Path path = new Path();
        for (LatLng point : points) {
            Point s = p.toScreenLocation(point);
            if (path.isEmpty()) path.moveTo(s.x, s.y); else path.lineTo(s.x, s.y);
        }
        return path;
    }

    private static void stroke(Canvas canvas, Paint paint, Path path, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }
}
