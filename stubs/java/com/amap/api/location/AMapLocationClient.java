// Stand-in for AMap's AMapLocationClient (the real one asks AMap's servers, which cannot be had
// here): reads the device's own LocationManager. startLocation reports the newest last-known fix
// of the GPS and network providers (or an empty location with error code 13 when there is none)
// to the listener, on the main thread after the call returns; without "once" it then reports each
// provider update.
// The address comes from the nearest place of the stand-in places file.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.PlaceBook;

public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean updating;
    private final LocationListener updates = this::deliver;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final Location last = lastKnown();
        PlaceBook.post(() -> deliver(last));
        if (!option.isOnceLocation() && !updating) {
            for (String p : PROVIDERS) {
                try {
                    if (manager.getAllProviders().contains(p)) {
                        manager.requestLocationUpdates(p, INTERVAL_MS, 0f, updates, Looper.getMainLooper());
                        updating = true;
                    }
                } catch (SecurityException e) {
                    // no location permission: no updates
                }
            }
        }
    }

    private Location lastKnown() {
        Location best = null;
        for (String p : PROVIDERS) {
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission, or provider not present on this device
            }
        }
        return best;
    }

    private void deliver(Location fix) {
        if (listener == null) {
            return;
        }
        AMapLocation result = new AMapLocation(fix == null ? new Location("lbs") : fix);
        if (fix != null) {
            PlaceBook.Place place = PlaceBook.nearest(fix.getLatitude(), fix.getLongitude());
            result.setAddress(place.formatAddress());
            result.setCity(place.city);
        } else {
            result.setErrorCode(13);
        }
        listener.onLocationChanged(result);
    }
}
