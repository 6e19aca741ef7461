package com.lorleza.lib.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationTracker$1 implements LocationListener {
    final LocationTracker tracker;

    public LocationTracker$1(LocationTracker tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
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
