// Part of the stand-in for AMap's search service (a server that cannot be had here): the places
// file stubs/resources/amap/places.json, read once from the class path, that the stand-in search,
// reverse geocoding and location classes answer from. Callbacks go to the main thread.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceBook {
    /** One row of places.json. */
    public static final class Place {
        public String name;
        public String type;
        public String address;
        public String city;
        public String citycode;
        public String district;
        public String adcode;
        public double lat;
        public double lng;

        /** City, district and street, e.g. "北京市东城区东长安街". */
        public String formatAddress() {
            return city + district + address;
        }

        public LatLonPoint point() {
            return new LatLonPoint(lat, lng);
        }
    }

    private static final class File {
        List<Place> places;
    }

    private static List<Place> places;

    private PlaceBook() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            try (InputStream in = PlaceBook.class.getClassLoader().getResourceAsStream("amap/places.json")) {
                File f = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), File.class);
                places = Collections.unmodifiableList(new ArrayList<>(f.places));
            } catch (Exception e) {
                throw new IllegalStateException("amap/places.json missing from the class path", e);
            }
        }
        return places;
    }

    /** The place closest to the point (great-circle distance). */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a1 = Math.toRadians(lat1), a2 = Math.toRadians(lat2);
        double dLat = a2 - a1, dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** True when city is empty (nationwide) or names the place's city, with or without "市". */
    public static boolean inCity(Place p, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim();
        return p.city.equals(c) || p.city.equals(c + "市") || p.citycode.equals(c) || p.adcode.startsWith(c);
    }

    /** Runs the work on the main thread, after the current call returns. */
    public static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
