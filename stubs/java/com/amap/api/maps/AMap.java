// Stand-in for AMap's AMap controller (the real map SDK needs native renderer libraries): keeps
// the camera (centre and zoom), the markers and lines, and a Web-Mercator projection that the
// stand-in MapView uses to draw them and to turn taps into coordinates.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** The stand-in does nothing more with the answer. */
        boolean onMarkerClick(Marker marker);
    }

    /** Pixels per world at zoom 0 (one 256-pixel tile). */
    private static final double TILE = 256;
    private static final float MIN_ZOOM = 3f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;

    // camera: centre in world units (0..1 each way) and zoom; starts over Beijing
    private double centreX = worldX(116.397428);
    private double centreY = worldY(39.90923);
    private float zoom = 10f;
    private float maxZoom = 19f;
    /** A bounds fit asked for before the view had a size; applied once it has one. */
    private CameraUpdate pending;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] self = new Marker[1];
        self[0] = new Marker(options, view::invalidate, () -> {
            markers.remove(self[0]);
            view.invalidate();
        });
        markers.add(self[0]);
        view.invalidate();
        return self[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] self = new Polyline[1];
        self[0] = new Polyline(options, () -> {
            polylines.remove(self[0]);
            view.invalidate();
        });
        polylines.add(self[0]);
        view.invalidate();
        return self[0];
    }

    /** Removes every marker and line (listeners and camera stay). */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void setMaxZoomLevel(float level) {
        maxZoom = Math.max(MIN_ZOOM, level);
        setZoom(zoom);
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            centreX = worldX(update.target.longitude);
            centreY = worldY(update.target.latitude);
            setZoom(update.zoom);
        } else if (view.getWidth() == 0 || view.getHeight() == 0) {
            pending = update;
            return;
        } else {
            fit(update.bounds, update.padding);
        }
        pending = null;
        view.invalidate();
    }

    /** Called by the view when it gets its size. */
    void onSized() {
        if (pending != null) {
            moveCamera(pending);
        }
    }

    private void fit(LatLngBounds bounds, int padding) {
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        centreX = (west + east) / 2;
        centreY = (north + south) / 2;
        int w = view.getWidth() - 2 * padding;
        int h = view.getHeight() - 2 * padding;
        if (w <= 0 || h <= 0) {
            w = view.getWidth();
            h = view.getHeight();
        }
        double scale = Math.min(w / Math.max(east - west, 1e-12), h / Math.max(south - north, 1e-12));
        setZoom((float) (Math.log(scale / TILE) / Math.log(2)));
    }

    private void setZoom(float z) {
        zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, z));
    }

    // ---- projection (used by MapView) ----

    private static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private double scale() {
        return TILE * Math.pow(2, zoom);
    }

    /** Screen position (x, y) of a point in the view. */
    float[] toScreen(LatLng p) {
        double s = scale();
        return new float[]{
                (float) (view.getWidth() / 2.0 + (worldX(p.longitude) - centreX) * s),
                (float) (view.getHeight() / 2.0 + (worldY(p.latitude) - centreY) * s)};
    }

    /** The point under screen position (x, y) of the view. */
    LatLng fromScreen(float x, float y) {
        double s = scale();
        double wx = centreX + (x - view.getWidth() / 2.0) / s;
        double wy = centreY + (y - view.getHeight() / 2.0) / s;
        double lng = wx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lng);
    }
}
