// Stand-in for AMap's PolylineOptions (the real map SDK needs native renderer libraries).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = 0xFF000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** Line width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
