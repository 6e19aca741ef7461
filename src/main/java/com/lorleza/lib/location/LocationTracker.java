package com.lorleza.lib.location;

import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 定位追踪器
 */
public class LocationTracker {

    static double longitude = 0.0;
    static double latitude = 0.0;

    public static LocationManager locationManager = null;
    public static LocationListener locationListener = null;
    public static String provider = null;

    private static LocationTracker instance = null;

    public static LocationTracker getInstance() {
        if (LocationTracker.instance == null) {
            synchronized (LocationTracker.class) {
                if (LocationTracker.instance == null) {
                    LocationTracker.instance = new LocationTracker();
                }
            }
        }
        return LocationTracker.instance;
    }

    public static void stopUpdates() {
        try {
            if (LocationTracker.locationManager != null) {
                LocationTracker.locationManager.removeUpdates(LocationTracker.locationListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static double getLongitude() {
        return longitude;
    }

    public static double getLatitude() {
        return latitude;
    }
}
