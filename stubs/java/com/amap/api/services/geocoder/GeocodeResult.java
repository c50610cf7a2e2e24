// Stand-in for AMap's GeocodeResult (its search server cannot be had here): the forward geocoding
// answer, which no caller asks for; it exists for OnGeocodeSearchListener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
