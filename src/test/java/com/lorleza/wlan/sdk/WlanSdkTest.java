/*
 * Tests the Wi-Fi plugin, loaded by class name, through its WifiPlugin interface against the
 * shared test server. The areas covered are start-up, portal login and logout, each portal type,
 * and scan-result enrichment. The plugin reports through a callback that appends "code:data"
 * strings to the shared events list. awaitEvent polls that list and removes the first match. Tests
 * clear the list before a step so that an older event with the same code is not taken. join fakes
 * the device's connection to an SSID, and each test calls it before the step that should see that
 * network.
 */
package com.lorleza.wlan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.lorleza.TestServer;
import com.lorleza.stubs.server.WlanRoutes;
import com.lorleza.wifi.sdk.pluginapi.WifiPlugin;
import com.lorleza.wifi.sdk.pluginapi.WifiPluginCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
        // Instantiated by name with its no-argument constructor, so each call gives a new plugin
        // object.
        return (WifiPlugin) Class.forName("com.lorleza.wlan.sdk.facade.WifiSdkFacade").newInstance();
    }

    static JSONObject awaitEvent(int code) throws Exception {
        // Up to 200 rounds with a 50 ms settle each, about ten seconds, then null. A call such as
        // awaitEvent(102).getInt then fails with a NullPointerException.
        for (int i = 0; i < 200; i++) {
            synchronized (events) {
                for (String event : events) {
                    // The colon keeps codes apart: for code 10 the prefix is "10:", which
                    // "101:{...}" does not match.
                    if (event.startsWith(code + ":")) {
                        // The removal is followed at once by return, so the loop never goes on
                        // over the changed list.
                        events.remove(event);
                        // The data is everything after the first colon, so "101:{"result":1}"
                        // yields {"result":1}.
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
        // Every joined SSID gets the same fixed BSSID; only the SSID changes between calls.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("0a:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100000a;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The stub routes are told the same SSID the shadow WifiManager now reports.
        WlanRoutes.joined = ssid;
    }

    /** Registers as the Wi-Fi SDK does (SdkManager.register) and waits for 101. */
    static JSONObject start(WifiPlugin plugin) throws Exception {
        // The SDK lives on across tests while each test's app storage is new: give the storage
        // the server address an earlier start of this process wrote.
        RuntimeEnvironment.getApplication().getSharedPreferences("wlan_sdk", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", TestServer.get().url()).commit();
        // Context, app token and user id are the only parameters given.
        JSONObject params = new JSONObject();
        params.put("Context", RuntimeEnvironment.getApplication());
        params.put("AppToken", "app-token-1");
        params.put("Uid", "u1");
        // Adds lock the list as awaitEvent does, since results may arrive off the test thread.
        plugin.handleWithCallback(params, new WifiPluginCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                synchronized (events) {
                    events.add(code + ":" + data);
                }
            }
        });
        // Returns the 101 payload, or null if none arrives within about ten seconds.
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
        // Clearing after start means the 102 and later events come from the login below and not
        // from start-up.
        synchronized (events) {
            events.clear();
        }
        // handleConfig starts the login and reportData below starts the logout, both given empty
        // objects. awaitEvent searches the whole list, so events may arrive in any order within
        // the wait.
        plugin.handleConfig(new JSONObject());
        assertEquals(1, awaitEvent(102).getInt("result"));
        assertEquals(true, WlanRoutes.current.isOnline("CMCC-WEB"));
        assertEquals(2003, awaitEvent(104).getInt("status"));
        // The login writes a log file into the app's files directory; the logout below writes its
        // own.
        assertEquals(true, new File(RuntimeEnvironment.getApplication().getFilesDir(), "wlan_login_log").exists());
        assertEquals("ok", awaitEvent(107).getString("result"));
        assertNotNull(awaitEvent(106));

        plugin.reportData(new JSONObject());
        assertEquals(1, awaitEvent(103).getInt("result"));
        assertEquals(false, WlanRoutes.current.isOnline("CMCC-WEB"));
        assertEquals(1038, awaitEvent(108).getInt("result"));
        assertEquals(true, new File(RuntimeEnvironment.getApplication().getFilesDir(), "wlan_logout_log").exists());
    }

    /** WISPr, CGI, AAA redirect, token, SDK carrier auth, partner and WISPr-realm portals. */
    @Test
    public void eachPortalTypeLogsInAgainstItsPortal() throws Exception {
        WifiPlugin plugin = plugin();
        join("Open-Net");
        assertEquals(1, start(plugin).getInt("result"));
        String[] ssids = {"ChinaNet", "Cafe-Free", "Campus-WiFi", "Mall-WiFi", "Airport-Free", "Partner-WiFi", "Hotel-WiFi"};
        // Each SSID is joined, logged in and logged out in turn. The list is cleared each round so
        // a 102 or 103 from the previous SSID can't satisfy this one. The SSID is the assert
        // message.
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

    /**
     * "[ESS]" carries no encryption flags, so each scan is an open network.
     */
    static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[ESS]";
        result.level = level;
        return result;
    }

    @Test
    public void scanResultsGetTheServersApDataSortedByScoreAndRecordsStandInWhenTheSessionExpired() throws Exception {
        WifiPlugin plugin = plugin();
        join("Open-Net");
        assertEquals(1, start(plugin).getInt("result"));
        JSONObject request = new JSONObject();
        ArrayList<ScanResult> scans = new ArrayList<>();
        scans.add(scan("Mall-WiFi", "0a:00:00:00:00:03", -40));
        scans.add(scan("CMCC-WEB", "0a:00:00:00:00:01", -60));
        scans.add(scan("Home", "0b:00:00:00:00:09", -30));
        scans.add(scan("Cafe-Free", "0a:00:00:00:00:02", -70));
        request.put("ScanList", scans);
        request.put("QueryBusinessData", true);
        request.put("ReturnAllData", true);
        request.put("SortType", "level");

        JSONArray aps = plugin.getScanResults(request);
        // Four scans go in and three come back. Home, the strongest at -30, is left out. The order
        // Cafe-Free (-70), CMCC-WEB (-60), Mall-WiFi (-40) is not by signal level, though SortType
        // asks for level.
        assertEquals(3, aps.length());
        assertEquals("Cafe-Free", aps.getJSONObject(0).getString("ssid"));
        assertEquals("Corner Cafe", aps.getJSONObject(0).getString("storeName"));
        assertEquals("CMCC-WEB", aps.getJSONObject(1).getString("ssid"));
        assertEquals("Mall-WiFi", aps.getJSONObject(2).getString("ssid"));
        assertEquals(3002, awaitEvent(109).getInt("available"));

        // the scan loop reads the same scan and sends the connectable ones as 105
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Giving the shadow WifiManager the same scans feeds the plugin's scan loop, which sends
        // 105 with two of them, Cafe-Free first.
        shadowOf(wifi).setScanResults(scans);
        JSONArray found = awaitEvent(105).getJSONArray("data");
        assertEquals(2, found.length());
        assertEquals("Cafe-Free", found.getJSONObject(0).getString("ssid"));

        // With the server sessions expired and ReturnAllData off, the list still comes back with
        // two entries, Cafe-Free then CMCC-WEB, and Mall-WiFi dropped.
        WlanRoutes.current.expireSessions();
        request.put("ReturnAllData", false);
        aps = plugin.getNetworkList(request);
        assertEquals(2, aps.length());
        assertEquals("Cafe-Free", aps.getJSONObject(0).getString("ssid"));
        assertEquals("CMCC-WEB", aps.getJSONObject(1).getString("ssid"));
    }
}
