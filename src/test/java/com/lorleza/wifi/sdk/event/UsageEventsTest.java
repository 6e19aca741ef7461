/*
 * Follows usage events from recording to upload. A first launch of the Wi-Fi manager screen
 * records arrival, the more-button click and leaving in WifiRecordDao. A second launch then
 * connects to a network, which sends the stored rows to the test server. The same lookups return
 * null afterwards, showing that the sent rows were removed.
 */
package com.lorleza.wifi.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.SdkState;
import com.lorleza.wifi.sdk.NearbyWifi;
import com.lorleza.wifi.sdk.WifiScreen;
import com.lorleza.wifi.sdk.activity.WifiManagerActivity;
import com.lorleza.wifi.sdk.db.WifiRecordDao;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Screen visits and clicks are recorded; the next connect uploads them and the sent rows go. */
    @Test
    public void recordsAndUploadsEvents() throws Exception {
        SdkState.reset();
        NearbyWifi.setUp();
        ActivityController<WifiManagerActivity> first = WifiScreen.launch();
        first.get().findViewById(ResourceIds.Id.iv_title_bar_more).performClick();
        // Seconds since the epoch plus one hour, as a string; at 1,700,000,000,000 ms this gives
        // "1700003600".
        String later = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        assertNotNull(WifiRecordDao.getEventValues("home_come_home", later));
        assertNotNull(WifiRecordDao.getEventValues("home_more_button", later));
        // Leaving is recorded by the pause, stop and destroy of the first screen, so
        // home_leave_home is checked only after it.
        first.pause().stop().destroy();
        assertNotNull(WifiRecordDao.getEventValues("home_leave_home", later));

        WifiManagerActivity second = WifiScreen.launch().get();
        // Only requests made from here are searched for the upload, so traffic from the first
        // launch is not counted.
        int since = WifiScreen.requestCount();
        WifiScreen.row(second, "Cafe-Guest").performClick();
        TestServer.settle(300);
        WifiManager wifiManager = (WifiManager) second.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The network id comes from the shadow WifiManager's connection info after the row click,
        // so the reported connection matches the network the screen chose.
        WifiScreen.connected("Cafe-Guest", "00:11:22:33:44:01", wifiManager.getConnectionInfo().getNetworkId());
        TestServer.settle(1500);

        List<JSONObject> batches = WifiScreen.sent("/", since);
        JSONObject batch = null;
        for (JSONObject body : batches) {
            batch = body.has("") ? body : batch;
        }
        // The whole list of bodies is the failure message, so a missing batch shows what was sent
        // instead.
        assertNotNull(batches.toString(), batch);
        assertNull(WifiRecordDao.getEventValues("home_come_home", later));
        assertNull(WifiRecordDao.getEventValues("home_leave_home", later));
        assertEquals(null, WifiRecordDao.getEventValues("home_more_button", later));
    }
}
