// Stand-in for AMap's location SDK listener (the real SDK asks AMap's servers; here the device's
// own LocationManager is the source, see AMapLocationClient).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
