// Stand-in for AMap's AMapLocation (the real location SDK asks AMap's servers): a device fix, with
// the address and city of the nearest place in stubs/resources/amap/places.json (empty when no
// fix is known, with error code 13 as AMap gives when it has no fix; 0 for a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String address = "";
    private String city = "";
    private int errorCode;

    AMapLocation(Location fix) {
        super(fix);
    }

    /** Formatted address, e.g. "北京市东城区东长安街"; "" when there is no fix. */
    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
