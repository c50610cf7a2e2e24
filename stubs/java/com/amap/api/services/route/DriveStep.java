// Stand-in for AMap's DriveStep (its route server cannot be had here): one leg of a DrivePath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
    private final float distance;
    private final List<LatLonPoint> polyline;

    DriveStep(float distance, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.polyline = polyline;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
