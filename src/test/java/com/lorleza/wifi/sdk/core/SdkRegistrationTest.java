/*
 * Checks that the SDK registers through the Wi-Fi plugin when it is given a context, app token and
 * user id. Shared state is reset first and nearby networks are set up. Registration finishes
 * asynchronously, so the test polls SdkManager.registerAttempted before checking registered and
 * the plugin version.
 */
package com.lorleza.wifi.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.NearbyWifi;
import com.lorleza.wifi.sdk.SdkState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkRegistrationTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Set up and started as MainActivity does, the SDK registers through the Wi-Fi plugin. */
    @Test
    public void registersWithTheAppKeyAndUser() throws Exception {
        // SdkManager's fields are static and live on across tests in the process, so earlier state
        // is cleared before they are set.
        SdkState.reset();
        NearbyWifi.setUp();
        Context context = RuntimeEnvironment.getApplication();
        SdkManager.setContext(context);
        SdkManager sdkManager = SdkManager.getInstance();
        SdkManager.appToken = "YOUR_WIFI_SDK_APP_KEY";
        SdkManager.uid = "5f0c6b0e-1d2a-3b4c-8d9e-0f1a2b3c4d5e";
        SdkManager.identifier = "";
        SdkManager.info = null;
        sdkManager.register();
        // Polls in 100 ms steps up to 100 times, about ten seconds, and leaves early once an
        // attempt is recorded. A run that never attempts fails at the next assert.
        for (int i = 0; i < 100 && !SdkManager.registerAttempted; i++) {
            TestServer.settle(100);
        }
        assertTrue(SdkManager.registerAttempted);
        assertTrue(SdkManager.registered);
        assertEquals("41.27.5", WifiPluginManager.getPluginVersion());
    }
}
