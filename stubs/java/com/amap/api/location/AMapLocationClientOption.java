// Stand-in for AMap's AMapLocationClientOption (the real location SDK asks AMap's servers; here
// the device's own LocationManager is the source, see AMapLocationClient).
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;

    /** true: one fix per start; false: a fix on start, then every update until stop. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }
}
