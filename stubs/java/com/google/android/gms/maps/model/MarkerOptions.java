// Stand-in for Google Play services' MarkerOptions: what GoogleMap.addMarker makes a Marker from (the stand-in map
// draws markers as dots, so icon, anchor and snippet are not kept).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    boolean visible = true;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
    public LatLng getPosition() { return position; }
}
