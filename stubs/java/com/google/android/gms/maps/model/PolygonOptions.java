// Stand-in for Google Play services' PolygonOptions: what GoogleMap.addPolygon makes a Polygon from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolygonOptions {
    final ArrayList<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000, fillColor;
    float strokeWidth = 10;

    public PolygonOptions add(LatLng point) { points.add(point); return this; }
    public PolygonOptions strokeColor(int color) { strokeColor = color; return this; }
    public PolygonOptions strokeWidth(float width) { strokeWidth = width; return this; }
    public PolygonOptions fillColor(int color) { fillColor = color; return this; }
}
