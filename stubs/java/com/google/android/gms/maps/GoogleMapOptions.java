// Stand-in for Google Play services' GoogleMapOptions: gesture and control switches; the stand-in map has no gestures
// or controls, so they are not kept.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions compassEnabled(boolean enabled) { return this; }
    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) { return this; }
    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) { return this; }
    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) { return this; }
    public GoogleMapOptions zoomControlsEnabled(boolean enabled) { return this; }
    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) { return this; }
}
