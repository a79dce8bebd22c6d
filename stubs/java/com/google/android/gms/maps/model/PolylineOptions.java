// Stand-in for Google Play services' PolylineOptions: what GoogleMap.addPolyline makes a Polyline from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolylineOptions {
    final ArrayList<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10;
    boolean clickable;

    public PolylineOptions addAll(Iterable<LatLng> points) { for (LatLng p : points) this.points.add(p); return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions width(float width) { this.width = width; return this; }
    public PolylineOptions clickable(boolean clickable) { this.clickable = clickable; return this; }
}
