// Stand-in for AMap's UiSettings (the real map SDK needs native renderer libraries): the switches
// for the map's own controls. The stand-in MapView draws no compass or zoom buttons; the switches
// are only kept.
package com.amap.api.maps;

public class UiSettings {
    private boolean compassEnabled;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
