/*
 * Tracks the device position through the platform LocationManager and keeps the last fix in static
 * longitude and latitude fields. startUpdates picks the best enabled provider, creates one shared
 * UpdateListener and registers it, and stopUpdates unregisters that listener. All state is static,
 * so getInstance only supplies the object handed to the listener. Before the first fix, or when
 * updates never start, both getters return 0.0.
 */
package com.lorleza.lib.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位追踪器
 */
public class LocationTracker {

    /**
     * A default of 0.0 cannot be told apart from a real fix at latitude 0, longitude 0.
     */
    static double longitude = 0.0;
    static double latitude = 0.0;

    public static LocationManager locationManager = null;
    public static LocationListener locationListener = null;
    public static String provider = null;

    /**
     * volatile lets other threads see the instance only after it is fully built, which the
     * double-checked locking in getInstance relies on.
     */
    private static volatile LocationTracker instance = null;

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

    /**
     * Starts updates (1000 ms / 500 m) from the best enabled provider; the fix lands in
     * longitude/latitude. Without location permission it stays idle.
     */
    public static void startUpdates(Context context) {
        try {
            if (context != null) {
                LocationTracker.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // With an empty Criteria and enabledOnly true, this returns an enabled provider or
                // null; null leaves updates off.
                LocationTracker.provider = LocationTracker.locationManager.getBestProvider(new Criteria(), true);
                if (LocationTracker.locationListener == null) {
                    // The listener is made once and reused, so a repeated startUpdates
                    // re-registers the same listener, and the platform then replaces the earlier
                    // request instead of adding a second one.
                    LocationTracker.locationListener = new UpdateListener(getInstance());
                }
                if (LocationTracker.provider != null) {
                    // This overload delivers callbacks on the calling thread's Looper, so
                    // startUpdates needs a thread that has one; otherwise the call throws, and the
                    // catch below absorbs the error.
                    LocationTracker.locationManager.requestLocationUpdates(LocationTracker.provider,
                            1000L, 500.0F, LocationTracker.locationListener);
                }
            }
        } catch (Throwable e) {
            // Every failure, including a missing permission, is only printed, and the coordinates
            // keep their previous values.
            e.printStackTrace();
        }
    }

    public static void stopUpdates() {
        try {
            // Does nothing if startUpdates never ran; the manager and listener stay set, so a
            // later startUpdates can resume.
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

    public static final class UpdateListener implements LocationListener {
        final LocationTracker tracker;

        public UpdateListener(LocationTracker tracker) {
            super();
            this.tracker = tracker;
        }

        @Override
        public final void onLocationChanged(Location location) {
            // A null location is skipped and the previous fix is kept.
            if (location != null) {
                try {
                    LocationTracker.longitude = location.getLongitude();
                    LocationTracker.latitude = location.getLatitude();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            try {
                // Re-registers with the provider chosen in startUpdates without choosing a best
                // provider again; since it is the same listener, the existing request is replaced.
                if (LocationTracker.provider != null) {
                    LocationTracker.locationManager.requestLocationUpdates(LocationTracker.provider,
                            1000L, 500.0F,
                            LocationTracker.locationListener);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
