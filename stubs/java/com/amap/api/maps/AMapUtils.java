// Stand-in for AMap's AMapUtils (the real map SDK needs native renderer libraries): straight-line
// distance on the sphere, and handing navigation over to the AMap app when one is installed.
package com.amap.api.maps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;

public final class AMapUtils {
    private static final double EARTH_RADIUS_M = 6371008.8;

    private AMapUtils() {
    }

    /** Great-circle distance in metres (haversine). */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** Starts the AMap app's navigation to the target; throws when no app takes the intent. */
    public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
        LatLng target = para.getTargetPoint();
        if (target == null) {
            throw new AMapException("目标点为空");
        }
        Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + context.getPackageName()
                + "&lat=" + target.latitude + "&lon=" + target.longitude + "&dev=0&style=" + para.getNaviStyle());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.autonavi.minimap")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new AMapException("移动设备上未安装高德地图或高德地图版本较旧");
        }
    }

    /** Opens the app store's page for the AMap app, when a store is there. */
    public static void getLatestAMapApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.autonavi.minimap"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no app store on the device
        }
    }
}
