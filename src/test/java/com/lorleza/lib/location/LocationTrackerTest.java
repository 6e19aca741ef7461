/*
 * Checks that the location tracker follows simulated GPS fixes while the SDK runs and ignores them
 * after InitManager.shutdown. The class-level setup makes TestServer available before any test.
 * The test grants fine location, calls TestServer.settle, feeds a fix through fix and reads
 * LocationTracker's static latitude and longitude. It then shuts down, feeds a second fix and
 * expects the first fix's latitude to remain.
 */
package com.lorleza.lib.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.lorleza.TestServer;
import com.lorleza.geek.upload.InitManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    /**
     * Builds a Location for LocationTracker.provider, stamps it with the current time, hands it to
     * the shadow LocationManager, then idles the main looper.
     */
    private static void fix(LocationManager manager, double latitude, double longitude) {
        Location location = new Location(LocationTracker.provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        // Runs anything the delivery posted to the main looper, so the caller's assertions see the
        // update and not the earlier value.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    @Test
    public void theSdkConfigStartsTheTrackerAndShutdownStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before TestServer.settle so the permission is already in place for whatever
        // starts during it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the SDK's start: the stand-in's config has its GPS flag on
        TestServer.settle(1500);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        fix(manager, 22.54, 114.06);
        // Checked with a 1e-9 tolerance, so only the exact stored doubles pass.
        assertEquals(22.54, LocationTracker.getLatitude(), 1e-9);
        assertEquals(114.06, LocationTracker.getLongitude(), 1e-9);

        // After this call, the fix at 23.13, 113.26 must not reach the tracker, so latitude stays
        // 22.54.
        InitManager.shutdown();
        fix(manager, 23.13, 113.26);
        assertEquals(22.54, LocationTracker.getLatitude(), 1e-9);
    }
}
