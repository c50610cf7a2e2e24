/*
 * Runs an asynchronous AMap driving-route search and draws the answer on the given map. The answer
 * comes back to this same object as the listener. Context and map view are kept from construction
 * and reused for every search. Each call to serarch builds its own RouteSearch, so each answer
 * that arrives draws its own overlay. A failed or empty answer draws nothing and shows nothing.
 */
package com.fenrinix.autorescue.utils;

import android.content.Context;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.fenrinix.autorescue.overlay.DrivingRouteOverlay;

import java.util.List;

/**
 * Searches a driving route and draws it on a MapView with DrivingRouteOverlay, the end marker
 * labelled "预计…到达".
 */
public class RouteSearchUtils implements RouteSearch.OnRouteSearchListener {
    private final Context context;
    private final MapView mapView;

    /** The listener is not used (callers pass null). */
    public RouteSearchUtils(Context context, MapView mapView, RouteSearch.OnRouteSearchListener listener) {
        this.context = context;
        this.mapView = mapView;
    }

    /** Drive route from "from" through passBy (may be null) to "to". */
    public void serarch(LatLonPoint from, List<LatLonPoint> passBy, LatLonPoint to) {
        // A new RouteSearch on each call, with this object as listener, so the answer lands in
        // onDriveRouteSearched below.
        RouteSearch routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);
        // Mode 0 with no avoid-areas and an empty avoid-road string; the pass-by list goes into
        // the query unchanged.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                new RouteSearch.FromAndTo(from, to), 0, passBy, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // 1000 is AMap's success code. Any other code, a null result or zero paths leaves the map
        // as it was.
        if (rCode == 1000 && result != null && !result.getPaths().isEmpty()) {
            // Only the first path is drawn, even when several come back.
            DrivePath path = result.getPaths().get(0);
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(context, mapView.getMap(), path,
                    result.getStartPos(), result.getTargetPos(), null);
            // The path's duration is cast to int and turned into text by AMapUtil.getFriendlyTime,
            // which becomes the end marker's title between 预计 and 到达.
            overlay.addToMap("预计" + AMapUtil.getFriendlyTime((int) path.getDuration()) + "到达");
            overlay.zoomToSpan();
        }
    }

    /**
     * This class only ever sends drive queries, so the bus, walk and ride callbacks are left
     * empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {
    }
}
