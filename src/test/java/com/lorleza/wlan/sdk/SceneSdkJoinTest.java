/*
 * Runs the scene SDK's side of joining a hotspot. The device is first made to look connected to
 * it. WlanSdk.init is called twice with the same params: first with a stored server address that
 * answers with an error status, then with the test server. Each result is taken from the callback
 * through a one-slot queue. After the successful init, WifiConnector.connectAp logs into the
 * hotspot on the stub routes and the network is reported available.
 */
package com.lorleza.wlan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorleza.TestServer;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.stubs.server.WlanRoutes;
import com.lorleza.wlan.sdk.api.AccessPoint;
import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.WlanSdk;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scene SDK's side of the join: WlanSdk.init, then WifiConnector -> engine DeviceInfo. */
@RunWith(RobolectricTestRunner.class)
public class SceneSdkJoinTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Test
    public void initThenConnectApLogsIntoTheHotspotAndTheNetworkIsAvailable() throws Exception {
        // Uses WlanSdkTest.join to set the shadow connection info and DHCP gateway and to tell the
        // stub routes the same SSID.
        WlanSdkTest.join("ChinaNet");
        // first a server address that answers with an error status
        RuntimeEnvironment.getApplication().getSharedPreferences("wlan_sdk", 0).edit()
                .putString("serverUrl", TestServer.get().url() + "/gone").commit();
        // the start request as InitManager builds it
        JSONObject params = new JSONObject();
        params.put(ReportKeys.initContextKey, RuntimeEnvironment.getApplication());
        params.put(ReportKeys.initModeKey, WlanSdk.Mode.TimePlan);
        params.put(ReportKeys.initListenerKey, WifiConnector.noopListener);
        params.put(ReportKeys.initAppKeyKey, "scene-app");
        // Capacity one: each init should hand over one result, and poll empties the slot before
        // the next init. A second result arriving before the poll would make add throw.
        final ArrayBlockingQueue<SdkApi.LoginResult> results = new ArrayBlockingQueue<>(1);
        SdkApi.AuthCallback told = new SdkApi.AuthCallback() {
            @Override
            public void onLoginResult(SdkApi.LoginResult result) {
                results.add(result);
            }
        };
        WlanSdk.init(params, told);
        // Waits up to ten seconds. A timed-out poll returns null, which also fails the equality.
        assertEquals(SdkApi.LoginResult.CommunicateServerStatusError, results.poll(10, TimeUnit.SECONDS));

        // The address is rewritten in the "wlan_sdk" preferences before the second init, which
        // then reaches the test server and succeeds.
        RuntimeEnvironment.getApplication().getSharedPreferences("wlan_sdk", 0).edit()
                .putString("serverUrl", TestServer.get().url()).commit();
        WlanSdk.init(params, told);
        assertEquals(SdkApi.LoginResult.Success, results.poll(10, TimeUnit.SECONDS));

        AccessPoint ap = new AccessPoint();
        ap.ssid = "ChinaNet";
        ap.bssid = "0a:00:00:00:00:01";
        ap.apType = 1;
        ap.securityType = 0;
        assertEquals(SdkApi.LoginResult.Success, WifiConnector.connectAp(ap));
        // The stub routes record the login, so a connectAp that returned Success without reaching
        // the portal fails here.
        assertTrue(WlanRoutes.current.isOnline("ChinaNet"));
        assertTrue(WifiConnector.isNetworkAvailable());
    }
}
