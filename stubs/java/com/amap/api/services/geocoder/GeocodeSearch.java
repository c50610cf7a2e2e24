// Stand-in for AMap's GeocodeSearch (its search server cannot be had here): reverse geocoding
// answers with the address of the nearest place in stubs/resources/amap/places.json (the radius
// of the query is not applied: the file is too sparse for it). The answer comes on the main
// thread with code 1000. Forward geocoding is not offered (no caller).
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        PlaceBook.Place place = PlaceBook.nearest(p.getLatitude(), p.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(place.formatAddress()));
        PlaceBook.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 1000);
            }
        });
    }
}
