// Stand-in for AMap's Polyline (the real map SDK needs native renderer libraries): a line drawn by
// the stand-in MapView; made by AMap.addPolyline.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final Runnable onRemove;

    /** Called by AMap.addPolyline: onRemove takes the line off the map. */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.points = Collections.unmodifiableList(new ArrayList<>(options.points));
        this.width = options.width;
        this.color = options.color;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        onRemove.run();
    }
}
