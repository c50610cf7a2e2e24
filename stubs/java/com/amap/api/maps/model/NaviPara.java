// Stand-in for AMap's NaviPara (the real map SDK needs native renderer libraries): where and how
// to navigate when handing over to the AMap app.
package com.amap.api.maps.model;

public class NaviPara {
    private LatLng targetPoint;
    private int naviStyle;

    public void setTargetPoint(LatLng targetPoint) {
        this.targetPoint = targetPoint;
    }

    public LatLng getTargetPoint() {
        return targetPoint;
    }

    public void setNaviStyle(int naviStyle) {
        this.naviStyle = naviStyle;
    }

    public int getNaviStyle() {
        return naviStyle;
    }
}
