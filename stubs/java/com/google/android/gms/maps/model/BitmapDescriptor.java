// Stand-in for Google Play services' BitmapDescriptor: an opaque marker image made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {}
}
