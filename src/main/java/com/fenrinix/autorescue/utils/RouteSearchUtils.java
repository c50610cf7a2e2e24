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
 * labelled "预计…到达". The optional listener (null allowed) gets the search result after drawing.
 */
public class RouteSearchUtils implements RouteSearch.OnRouteSearchListener {
    private final Context context;
    private final MapView mapView;
    private final RouteSearch.OnRouteSearchListener listener;
    private List<LatLonPoint> passBy;

    public RouteSearchUtils(Context context, MapView mapView, RouteSearch.OnRouteSearchListener listener) {
        this.context = context;
        this.mapView = mapView;
        this.listener = listener;
    }

    /** Drive route from "from" through passBy (may be null) to "to". */
    public void serarch(LatLonPoint from, List<LatLonPoint> passBy, LatLonPoint to) {
        this.passBy = passBy;
        RouteSearch routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                new RouteSearch.FromAndTo(from, to), 0, passBy, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (rCode == 1000 && result != null && !result.getPaths().isEmpty()) {
            DrivePath path = result.getPaths().get(0);
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(context, mapView.getMap(), path,
                    result.getStartPos(), result.getTargetPos(), passBy);
            overlay.setNodeIconVisibility(false);
            overlay.setIsColorfulline(false);
            overlay.removeFromMap();
            overlay.addToMap("预计" + AMapUtil.getFriendlyTime((int) path.getDuration()) + "到达");
            overlay.zoomToSpan();
        }
        if (listener != null) {
            listener.onDriveRouteSearched(result, rCode);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        if (listener != null) {
            listener.onBusRouteSearched(result, rCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        if (listener != null) {
            listener.onWalkRouteSearched(result, rCode);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {
        if (listener != null) {
            listener.onRideRouteSearched(result, rCode);
        }
    }
}
