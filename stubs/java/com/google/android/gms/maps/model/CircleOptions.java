// Stand-in for Google Play services' CircleOptions: what GoogleMap.addCircle makes a Circle from (the stand-in
// map draws only the fill).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions radius(double meters) { radius = meters; return this; }
    public CircleOptions strokeColor(int color) { return this; }
    public CircleOptions strokeWidth(float width) { return this; }
    public CircleOptions fillColor(int color) { fillColor = color; return this; }
}
