// Stand-in for AMap's BitmapDescriptorFactory (the real map SDK needs native renderer libraries).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    private BitmapDescriptorFactory() {
    }

    /** A null bitmap (e.g. a resource that did not decode) gives the default red pin. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, HUE_RED);
    }

    /** The default pin drawn in the given hue (0..360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
