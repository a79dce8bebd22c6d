// Stand-in for Google Play services' BitmapDescriptorFactory: makes the opaque marker images (the stand-in map draws
// markers as dots, so the image itself is not kept).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(); }
    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(); }
}
