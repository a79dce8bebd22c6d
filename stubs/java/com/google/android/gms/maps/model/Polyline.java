// Stand-in for Google Play services' Polyline: a line kept by the stand-in GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean clickable;

    public Polyline(PolylineOptions o, Collection<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        clickable = o.clickable;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public boolean isClickable() { return clickable; }
    public void remove() { map.remove(this); }
}
