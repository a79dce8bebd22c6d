// Stand-in for Google Play services' CameraUpdate: a camera move made by CameraUpdateFactory, applied by GoogleMap
// against the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move { CameraPosition apply(CameraPosition current, int width, int height, float density); }

    final Move move;

    CameraUpdate(Move move) { this.move = move; }
}
