package com.lorleza.wlan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.lorleza.TestServer;
import com.lorleza.stubs.server.WlanRoutes;
import com.lorleza.wifi.sdk.pluginapi.WifiPlugin;
import com.lorleza.wifi.sdk.pluginapi.WifiPluginCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WlanSdkTest {
    /** Events the plugin sent, as "code:data". */
    static final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** The plugin as WifiPluginManager loads it. */
    static WifiPlugin plugin() throws Exception {
        return (WifiPlugin) Class.forName("com.lorleza.wlan.sdk.facade.WifiSdkFacade").newInstance();
    }

    static JSONObject awaitEvent(int code) throws Exception {
        for (int i = 0; i < 200; i++) {
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(code + ":")) {
                        events.remove(event);
                        return new JSONObject(event.substring(event.indexOf(':') + 1));
                    }
                }
            }
            TestServer.settle(50);
        }
        return null;
    }

    static void join(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("0a:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100000a;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WlanRoutes.joined = ssid;
    }

    /** Registers as the Wi-Fi SDK does (SdkManager.register) and waits for 101. */
    static JSONObject start(WifiPlugin plugin) throws Exception {
        JSONObject params = new JSONObject();
        params.put("Context", RuntimeEnvironment.getApplication());
        params.put("AppToken", "app-token-1");
        params.put("Uid", "u1");
        plugin.handleWithCallback(params, new WifiPluginCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                synchronized (events) {
                    events.add(code + ":" + data);
                }
            }
        });
        return awaitEvent(101);
    }

    @Test
    public void startNegotiatesWithTheServerAndReports101() throws Exception {
        JSONObject result = start(plugin());
        assertNotNull(result);
        assertEquals(1, result.getInt("result"));
    }

    @Test
    public void cmccPortalLoginGives102ThenConnectivity107And106ThenLogout103() throws Exception {
        WifiPlugin plugin = plugin();
        join("CMCC-WEB");
        assertEquals(1, start(plugin).getInt("result"));
        synchronized (events) {
            events.clear();
        }
        plugin.handleConfig(new JSONObject());
        assertEquals(1, awaitEvent(102).getInt("result"));
        assertEquals(true, WlanRoutes.current.isOnline("CMCC-WEB"));
        assertEquals("ok", awaitEvent(107).getString("result"));
        assertNotNull(awaitEvent(106));

        plugin.reportData(new JSONObject());
        assertEquals(1, awaitEvent(103).getInt("result"));
        assertEquals(false, WlanRoutes.current.isOnline("CMCC-WEB"));
    }

    /** WISPr, CGI, AAA redirect, token, SDK carrier auth, partner and WISPr-realm portals. */
    @Test
    public void eachPortalTypeLogsInAgainstItsPortal() throws Exception {
        WifiPlugin plugin = plugin();
        join("Open-Net");
        assertEquals(1, start(plugin).getInt("result"));
        String[] ssids = {"ChinaNet", "Cafe-Free", "Campus-WiFi", "Mall-WiFi", "Airport-Free", "Partner-WiFi", "Hotel-WiFi"};
        for (String ssid : ssids) {
            join(ssid);
            synchronized (events) {
                events.clear();
            }
            plugin.handleConfig(new JSONObject());
            assertEquals(ssid, 1, awaitEvent(102).getInt("result"));
            assertEquals(ssid, true, WlanRoutes.current.isOnline(ssid));
            plugin.reportData(new JSONObject());
            assertEquals(ssid, 1, awaitEvent(103).getInt("result"));
        }
    }
}
