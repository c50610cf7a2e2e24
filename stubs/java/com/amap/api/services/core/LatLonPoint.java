// Stand-in for AMap's LatLonPoint (part of its search SDK, whose server cannot be had here). The
// field names "latitude" and "longitude" are also the keys of the trail points that the rescue
// server sends (App/Report/get_road), which the app reads with Gson.
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
