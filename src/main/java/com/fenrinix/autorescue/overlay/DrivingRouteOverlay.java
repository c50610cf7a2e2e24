package com.fenrinix.autorescue.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route: a line along the path's steps (which pass the waypoints), a green start
 * marker and a red end marker (titled with the label given to addToMap, shown at once).
 */
public class DrivingRouteOverlay {
    private static final int ROUTE_COLOR = 0xFF537EDC;

    private final Context context;
    private final AMap aMap;
    private final DrivePath path;
    private final LatLonPoint start;
    private final LatLonPoint end;
    private final List<Marker> markers = new ArrayList<>();
    private Polyline polyline;

    /** throughPoints are not used: the path's steps pass them already. */
    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.context = context;
        this.aMap = aMap;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    /** Step node markers are not drawn; the switch changes nothing. */
    public void setNodeIconVisibility(boolean visible) {
    }

    /**
     * Traffic colouring. The route search gives no traffic state, so the line is drawn in the one
     * route colour either way and the switch changes nothing.
     */
    public void setIsColorfulline(boolean colorful) {
    }

    public void addToMap(String label) {
        PolylineOptions line = new PolylineOptions()
                .width(10 * context.getResources().getDisplayMetrics().density)
                .color(ROUTE_COLOR)
                .add(toLatLng(start));
        for (DriveStep step : path.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                line.add(toLatLng(p));
            }
        }
        line.add(toLatLng(end));
        polyline = aMap.addPolyline(line);
        markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(start)).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
        Marker endMarker = aMap.addMarker(new MarkerOptions().position(toLatLng(end)).title(label)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        markers.add(endMarker);
        if (label != null && !label.isEmpty()) {
            endMarker.showInfoWindow();
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /** Moves the camera so that the whole route is in view. */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder()
                .include(toLatLng(start))
                .include(toLatLng(end));
        for (DriveStep step : path.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                builder.include(toLatLng(p));
            }
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
