// Stand-in for Google Play services' Polygon: a filled shape kept by the stand-in GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<Polygon> map;
    private final List<LatLng> points;
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    public Polygon(PolygonOptions o, Collection<Polygon> map) {
        this.map = map;
        points = new ArrayList<>(o.points);
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        strokeWidth = o.strokeWidth;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public void remove() { map.remove(this); }
}
