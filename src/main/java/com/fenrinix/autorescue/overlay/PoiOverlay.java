/*
 * Puts one marker per search result on an AMap, and can take them off again or fit the camera to
 * them; each marker added is remembered in the markers list so removeFromMap can clear it.
 */
package com.fenrinix.autorescue.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows search results on a map: one marker per POI, titled with its name and address.
 */
public class PoiOverlay {
    private final AMap aMap;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap aMap, List<PoiItem> pois) {
        this.aMap = aMap;
        // The list is kept as passed, not copied, so later changes to it show up in addToMap and
        // zoomToSpan.
        this.pois = pois;
    }

    public void addToMap() {
        // Each call adds a full new set of markers, so calling it twice leaves duplicates until
        // removeFromMap.
        for (PoiItem poi : pois) {
            markers.add(aMap.addMarker(new MarkerOptions()
                    .position(toLatLng(poi))
                    .title(poi.getTitle())
                    .snippet(poi.getSnippet())));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /** Moves the camera so that every POI is in view. */
    public void zoomToSpan() {
        // With no results the camera stays where it is.
        if (pois.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PoiItem poi : pois) {
            builder.include(toLatLng(poi));
        }
        // 50 is the padding kept around the bounds.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private static LatLng toLatLng(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
