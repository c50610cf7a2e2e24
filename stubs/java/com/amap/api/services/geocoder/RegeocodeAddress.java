// Stand-in for AMap's RegeocodeAddress (its search server cannot be had here).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** City, district and street, e.g. "北京市东城区东长安街". */
    public String getFormatAddress() {
        return formatAddress;
    }
}
