// Stand-in for AMap's BitmapDescriptor (the real map SDK needs native renderer libraries): a
// marker's picture, either a bitmap or a coloured default pin.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Null for a default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default pin's hue (0..360). */
    public float getHue() {
        return hue;
    }
}
