// Stand-in for Google Play services' Circle: a circle (centre, radius in metres, fill) kept by the stand-in GoogleMap;
// remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> map;
    private final LatLng center;
    private final double radius;
    private final int fillColor;

    public Circle(CircleOptions o, Collection<Circle> map) {
        this.map = map;
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getFillColor() { return fillColor; }
    public void remove() { map.remove(this); }
}
