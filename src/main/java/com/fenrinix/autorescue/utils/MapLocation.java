package com.fenrinix.autorescue.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Wraps AMapLocationClient. The listener is read when a fix is delivered (always after start()
 * returns, on the main thread), so one set right after start() still gets the first fix.
 * Call setOneLocation before init; without it the client keeps reporting updates.
 */
public class MapLocation {
    private AMapLocationClient client;
    private final AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    /** true: one fix per start(). */
    public void setOneLocation(boolean once) {
        option.setOnceLocation(once);
        if (client != null) {
            client.setLocationOption(option);
        }
    }

    public void init(Context context) {
        client = new AMapLocationClient(context.getApplicationContext());
        client.setLocationOption(option);
        client.setLocationListener(location -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        client.startLocation();
    }
}
