// Stand-in for the location SDK's LocationClient: hands on to android.location.LocationManager and delivers each fix as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastLocation;
    private boolean started;
    /** The provider updates come from, null while none is requested. */
    private String provider;
    private int spanInForce;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            requestUpdates();
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        requestUpdates();
    }

    /** When started, the provider's last known fix is delivered again (posted), if it has one. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        if (provider == null) {
            requestUpdates();
        }
        final Location known = provider == null ? null : manager.getLastKnownLocation(provider);
        if (known != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(known);
                }
            });
        }
    }

    /** The last fix delivered, else the device's last known one, else null. */
    public BDLocation getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        for (String name : providerOrder()) {
            Location known = manager.getLastKnownLocation(name);
            if (known != null) {
                return toBDLocation(known);
            }
        }
        return null;
    }

    /** GPS is preferred only when the option opens it; the other provider is the fallback. */
    private String[] providerOrder() {
        return option.openGps
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    }

    private void requestUpdates() {
        manager.removeUpdates(updates);
        provider = null;
        for (String name : providerOrder()) {
            if (manager.isProviderEnabled(name)) {
                provider = name;
                break;
            }
        }
        if (provider == null) {
            return;
        }
        spanInForce = option.scanSpan;
        try {
            manager.requestLocationUpdates(provider, Math.max(0, spanInForce), 0, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: like a device, it then gives no fixes
            provider = null;
        }
    }

    /** A scan span changed on the option in force takes effect after the next fix. */
    private void deliver(Location location) {
        BDLocation bdLocation = toBDLocation(location);
        lastLocation = bdLocation;
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
        if (provider != null && option.scanSpan != spanInForce) {
            requestUpdates();
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    bdLocation.city = found.get(0).getLocality();
                    bdLocation.addrStr = found.get(0).getMaxAddressLineIndex() >= 0 ? found.get(0).getAddressLine(0) : null;
                }
            } catch (IOException e) {
                // no address service reachable: the fix keeps no city or address
            }
        }
        return bdLocation;
    }
}
