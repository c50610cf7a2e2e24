// Stand-in for AMap's UiSettings (the real map SDK needs native renderer libraries): the switches
// for the map's own controls. The stand-in MapView draws no compass or zoom buttons; the switches
// change nothing.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
