// Stand-in for Google Play services' UiSettings: gesture and button switches; the stand-in map has no gestures or
// buttons, so they are not kept.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {}

    public void setRotateGesturesEnabled(boolean enabled) {}
    public void setTiltGesturesEnabled(boolean enabled) {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setZoomControlsEnabled(boolean enabled) {}
}
