// Stand-in for Google Play services' Marker: a marker kept by the stand-in GoogleMap; remove() takes it off that map.
// The map draws it as a dot, so icon and anchor are not kept, and there is no info window to show.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private final String title;
    private LatLng position;
    private boolean visible;

    public Marker(MarkerOptions o, Collection<Marker> map) {
        this.map = map;
        title = o.title;
        position = o.position;
        visible = o.visible;
    }

    public String getTitle() { return title; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) { position = latLng; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setIcon(BitmapDescriptor icon) {}
    public void setAnchor(float u, float v) {}
    public void showInfoWindow() {}
    public void remove() { map.remove(this); }
}
