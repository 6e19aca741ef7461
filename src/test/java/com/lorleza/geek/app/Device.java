package com.lorleza.geek.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device the app runs on in the start command and the tests: its permissions granted, a
 * network location fix in Guangzhou (Tianhe), and a geocoder that knows the cities' centres
 * (install it with @Config(shadows = Device.CityGeocoder.class)).
 */
public final class Device {
    public static final double LATITUDE = 23.1370;
    public static final double LONGITUDE = 113.3248;
    public static final String GUANGZHOU = "\u5e7f\u5dde";
    public static final String BEIJING = "\u5317\u4eac";

    /** City name, latitude, longitude of its centre. */
    private static final Object[][] CITIES = {
            {GUANGZHOU, 23.1291, 113.2644}, {BEIJING, 39.9042, 116.4074}, {"\u4e0a\u6d77", 31.2304, 121.4737},
            {"\u6df1\u5733", 22.5431, 114.0579}, {"\u91cd\u5e86", 29.5630, 106.5516}, {"\u957f\u6c99", 28.2282, 112.9388},
    };

    public static void setUp(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The system's part: creates and starts each service the app asked to start, in order. */
    @SuppressWarnings("unchecked")
    public static void startServices(Application app) throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    private static Address address(Object[] city) {
        Address address = new Address(Locale.CHINA);
        address.setLocality((String) city[0]);
        address.setLatitude((Double) city[1]);
        address.setLongitude((Double) city[2]);
        address.setAddressLine(0, (String) city[0]);
        return address;
    }

    /** The geocoder: a point within 1 degree of a city's centre is in it; a city name gives its centre. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Object[] city : CITIES) {
                if (Math.abs(latitude - (Double) city[1]) < 1 && Math.abs(longitude - (Double) city[2]) < 1) {
                    found.add(address(city));
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Object[] city : CITIES) {
                if (name.contains((String) city[0])) {
                    found.add(address(city));
                }
            }
            return found;
        }
    }

    /** The home screen's widget host, which also takes updates addressed to a provider. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }
}
