// Stand-in for AMap's RouteSearch (its route server cannot be had here): a driving route is the
// chain of straight legs from the start through the waypoints to the end, one DriveStep per leg.
// Its distance is the sum of the great-circle legs (metres) and its duration that distance at
// 40 km/h (seconds). Mode, avoid areas and avoid roads are not applied. The answer comes on the
// main thread with code 1000. Bus, walk and ride searches are not offered (no caller); their
// callbacks are part of the listener.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    /** Metres per second at 40 km/h. */
    private static final double SPEED = 40000.0 / 3600;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        /** passedByPoints may be null; mode, avoidpolygons and avoidRoad are not applied. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<>();
        points.add(query.getFromAndTo().getFrom());
        if (query.getPassedByPoints() != null) {
            points.addAll(query.getPassedByPoints());
        }
        points.add(query.getFromAndTo().getTo());
        List<DriveStep> steps = new ArrayList<>();
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLonPoint a = points.get(i - 1), b = points.get(i);
            double leg = PlaceBook.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
            distance += leg;
            List<LatLonPoint> line = new ArrayList<>();
            line.add(a);
            line.add(b);
            steps.add(new DriveStep(line));
        }
        DrivePath path = new DrivePath((float) distance, Math.round(distance / SPEED), steps);
        final DriveRouteResult result = new DriveRouteResult(query.getFromAndTo().getFrom(),
                query.getFromAndTo().getTo(), Collections.singletonList(path));
        PlaceBook.post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(result, 1000);
            }
        });
    }
}
