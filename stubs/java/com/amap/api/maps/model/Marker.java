// Stand-in for AMap's Marker (the real map SDK needs native renderer libraries): a point drawn by
// the stand-in MapView; made by AMap.addMarker.
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private final Runnable redraw;
    private final Runnable onRemove;

    /** Called by AMap.addMarker: redraw repaints the map, onRemove takes the marker off it. */
    public Marker(MarkerOptions options, Runnable redraw, Runnable onRemove) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        this.redraw = redraw;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        redraw.run();
    }

    /** Shows the title (and snippet) in a box above the marker. */
    public void showInfoWindow() {
        infoWindowShown = true;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        onRemove.run();
    }
}
