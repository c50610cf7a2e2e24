package com.fenrinix.autorescue.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.fenrinix.autorescue.R;

/**
 * Small helpers for placing the map.
 */
public class MapUtils {
    /** Street-level zoom used when centring on a point (the map's max zoom may lower it). */
    private static final float LOCATION_ZOOM = 16f;

    /** Centres the map on the point. */
    public static void showLocation(MapView mapView, double latitude, double longitude) {
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), LOCATION_ZOOM));
    }

    /** Adds the app's map-mark marker at the point, titled with title. */
    public static void showMark(Context context, MapView mapView, double latitude, double longitude, String title) {
        mapView.getMap().addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(title)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_mark))));
    }
}
