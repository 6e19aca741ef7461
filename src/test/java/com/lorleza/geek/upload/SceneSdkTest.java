/*
 * Runs the scene SDK's jobs end to end under Robolectric. In each test the Application's own start
 * brings the SDK up. SdkTestSupport wraps its listener to record "code json" strings in arrival
 * order, feeds scans, joins and broadcasts, and polls until a result or a server request appears.
 * Singletons are cleared before the class and after each test, so every start builds fresh ones.
 * The test server is shared and keeps its requests across tests, so checks either count from a
 * baseline or read the latest request.
 */
package com.lorleza.geek.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.lorleza.TestServer;
import com.lorleza.geek.app.Device;
import com.lorleza.geek.app.core.LocationService;
import com.lorleza.geek.app.db.DbHelper;
import com.lorleza.geek.callback.SessionDispatcher;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.model.ConnectionInfo;
import com.lorleza.geek.scene.SceneChecker;
import com.lorleza.geek.ui.sdk.cache.NotificationController;
import com.lorleza.geek.ui.sdk.view.ServiceWebViewActivity;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.lib.util.PreferenceStore;
import com.lorleza.stubs.server.GeekSdkRoutes;
import com.lorleza.stubs.server.StubServer;
import com.lorleza.stubs.server.WlanRoutes;
import com.lorleza.wlan.sdk.session.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** The scene SDK's jobs, each from the Application's own start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SceneSdkTest {
    /**
     * Shared across tests, and its request list keeps growing. Upload checks therefore compare
     * against a count taken first, or read the last entry.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // Clearing before the first test means no singleton left by an earlier start in the same
        // process meets this class's first Application start.
        SdkTestSupport.reset();
    }

    @After
    public void dropSingletons() {
        SdkTestSupport.reset();
    }

    @Test
    @Config(shadows = Device.CityGeocoder.class)
    public void theApplicationStartsTheSdk() throws Exception {
        // The test depends on this Application class starting the SDK from its own start, so the
        // type is checked first.
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.lorleza.geek.app.AppContext);
        SdkTestSupport sdk = new SdkTestSupport();
        Device.setUp(RuntimeEnvironment.getApplication());
        // Waits up to 15 s, in 100 ms steps, for the first 101 result, which marks the SDK's start
        // as answered.
        SdkTestSupport.until(() -> sdk.count("101 ") > 0, 15000);
        assertTrue(LocationService.getInstance().ready);
        Cursor poi = DbHelper.getDatabase().query("poi_cache", null, null, null, null, null, null);
        assertEquals(0, poi.getCount());
        poi.close();
        // The config was granted to the manifest's app key; 901 and 101 reached AppContext.SceneEventRouter.
        assertTrue(sdk.results.toString(), sdk.has("901 {\"result\":true}"));
        // Reads the private sceneActive flag by reflection, since no accessor is used for it.
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(NotificationController.getInstance(), "sceneActive"));
        // the Wi-Fi login SDK's start succeeded against the stand-in
        assertEquals("101 {\"result\":1}", sdk.results.get(sdk.results.size() - 1));
        // The location fix's city picks the report id bundled for it.
        SdkTestSupport.until(() -> PreferenceStore.getInt(sdk.app, ReportKeys.REPORT_ID, 0) != 0, 5000);
        assertEquals(Device.GUANGZHOU, InitManager.getInstance().sign);
        assertEquals(20, PreferenceStore.getInt(sdk.app, ReportKeys.REPORT_ID, 0));
    }

    @Test
    public void cloudConfigIsAppliedAndAFailingHostFailsOverAndIsCheckedBack() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        SdkTestSupport.until(() -> sdk.count("101 ") > 0, 15000);
        // These values come from the cloud config the test server hands out and are applied to
        // SdkConfig's static fields.
        assertEquals(-58, SdkConfig.rssiWeakThreshold);
        assertEquals("/geek/scene", SdkConfig.cdnHost);
        assertTrue(InitManager.getInstance().debugEnabled);

        // The config path fails: the network is up, so the backup host is tried after 5 s, then
        // the SDK gives up (101 with 2) and the host check is left for 10 minutes later.
        SdkConfig.fallbackHost = "/geek/gone";
        // Asks for the config again, now with the failing fallback host, and waits up to 15 s for
        // a second 101.
        InitManager.getInstance().requestConfig();
        SdkTestSupport.until(() -> sdk.count("101 ") > 1, 15000);
        assertEquals(SdkConfig.overrideHost, SdkConfig.serverHost);
        assertEquals("101 {\"result\":2}", sdk.results.get(sdk.results.size() - 1));
        // Moves the main looper's clock ten minutes ahead, so the host check scheduled for that
        // delay comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The check runs asynchronously, so the test polls until the server host is back at the
        // default before asserting.
        SdkTestSupport.until(() -> ReportKeys.DEFAULT_SERVER_HOST.equals(SdkConfig.serverHost), 10000);
        assertEquals(ReportKeys.DEFAULT_SERVER_HOST, SdkConfig.serverHost);
    }

    @Test
    public void theWhiteListIsFetchedStoredAndAnswered() throws Exception {
        // Waits until the white list version stored under this preference key reads v1, which
        // shows the fetched list was stored.
        SdkTestSupport.until(() -> "v1".equals(PreferenceStore.getString(RuntimeEnvironment.getApplication(),
                "sd5050403523234393621364950404645", null)), 15000);
        WhiteListManager whiteList = WhiteListManager.getInstance();
        assertTrue(whiteList.isAllowed("CoffeeHouse"));
        assertFalse(whiteList.isAllowed("Elsewhere"));
        // With the in-memory list emptied, isAllowed still accepts BookStore and rejects
        // Elsewhere. Its answer therefore does not rest on this field alone.
        whiteList.whiteList = new ArrayList<>();
        assertTrue(whiteList.isAllowed("BookStore"));
        assertFalse(whiteList.isAllowed("Elsewhere"));
        assertEquals("v1", PreferenceStore.getString(RuntimeEnvironment.getApplication(),
                "sd5050403523234393621364950404645", null));
    }

    @Test
    public void aShopIsDetectedFromScansAndItsVisitIsUploaded() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        sdk.initSucceeded();
        sdk.enterShop();
        String scene = null;
        // Keeps the last 102 result, if any. A null scene makes the next assertion fail and print
        // every result.
        for (String result : sdk.results) {
            scene = result.startsWith("102 ") ? result : scene;
        }
        assertNotNull(sdk.results.toString(), scene);
        // substring(4) drops the "102 " prefix, three digits and a space, leaving the JSON
        // payload.
        JSONObject found = new JSONObject(scene.substring(4));
        assertEquals(1, found.getInt(ReportKeys.RESULT_CODE));
        assertEquals("CoffeeHouse", found.getJSONArray(ReportKeys.AP_LIST).getJSONObject(0).getString("sceneId"));
        // the scene server's page, logo and services reach the scene notification
        ShadowNotificationManager notifications = shadowOf(sdk.app.getSystemService(NotificationManager.class));
        // Polls for notification id 100, the scene notification, because the page, logo and
        // services reach it asynchronously.
        SdkTestSupport.until(() -> notifications.getNotification(100) != null, 5000);
        assertNotNull(sdk.results.toString(), notifications.getNotification(100));
        assertEquals("http://shop/scene/shop1.html", com.lorleza.geek.ui.sdk.cache.AppContext.getInstance().sceneId);

        // A scan without CoffeeHouse makes the device leave the shop. The SDK answers 103 null and
        // removes the scene notification.
        sdk.scan(SdkTestSupport.ap("Neighbour", "00:11:22:33:44:66", -80, "[WPA2-PSK-CCMP][ESS]"));
        SdkTestSupport.until(() -> sdk.has("103 null"), 5000);
        assertEquals("103 null", sdk.results.get(sdk.results.size() - 1));
        assertNull(notifications.getNotification(100));
        // Stat uploads are Base64-encoded JSON. The test polls until any decoded upload mentions
        // finishTime, then parses the first record of the latest one.
        SdkTestSupport.until(() -> decoded(SdkTestSupport.requests(server, "/geek/stat")).contains("finishTime"), 10000);
        List<StubServer.Request> uploads = SdkTestSupport.requests(server, "/geek/stat");
        JSONObject record = new JSONObject(new String(Base64.getDecoder().decode(
                uploads.get(uploads.size() - 1).bodyText()), StandardCharsets.UTF_8)).getJSONArray("records").getJSONObject(0);
        assertEquals("Coffee House", record.getJSONObject("carrier").getString("scene"));
        assertTrue(record.getJSONObject("device").has("finishTime"));
    }

    @Test
    public void aShopWithoutASceneIsBlacklistedAndNotQueriedAgain() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        sdk.initSucceeded();
        // walks into a listed shop the scene server has no scene for (3002), and on towards its AP
        for (int level = -80; level <= -50; level += 2) {
            sdk.scan(SdkTestSupport.ap("NoScene Mall", "00:11:22:33:44:77", level, "[ESS]"));
        }
        // This wait is expected to time out: it gives a second 102 up to 3 s to appear. The count
        // of one that follows then shows the shop was not queried again.
        SdkTestSupport.until(() -> sdk.count("102 ") > 1, 3000);
        assertEquals(sdk.results.toString(), 1, sdk.count("102 "));
        assertTrue(sdk.results.toString(), sdk.has("102 {\"result\":3002}"));
    }

    @Test
    public void aSceneFreeWifiIsJoinedAndItsPortalOpened() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        sdk.initSucceeded();
        sdk.enterShop();
        // The portal flag is static on the routes. It is cleared in finally so it never carries
        // into later tests, even when a wait is interrupted.
        GeekSdkRoutes.portal = true;
        try {
            SceneChecker.runSceneCheck();
            // The connector adds the network, then asks the system to connect to it.
            SdkTestSupport.until(() -> !sdk.wifi.getConfiguredNetworks().isEmpty() && sdk.wifi.getConnectionInfo()
                    .getNetworkId() == sdk.wifi.getConfiguredNetworks().get(0).networkId, 10000);
            // WifiManager keeps configured SSIDs in quotes.
            assertEquals("\"CoffeeHouse\"", sdk.wifi.getConfiguredNetworks().get(0).SSID);
            sdk.joined("CoffeeHouse", "00:11:22:33:44:55");
            SdkTestSupport.until(() -> sdk.has("903 null")
                    && WifiConnector.getInstance().pendingRemovals.containsKey("00:11:22:33:44:55"), 20000);
        } finally {
            GeekSdkRoutes.portal = false;
        }
        assertTrue(sdk.results.toString(), sdk.has("104 {\"result\":4001}"));
        assertTrue(sdk.results.toString(), sdk.has("104 {\"result\":4010}"));
        assertTrue(sdk.results.toString(), sdk.has("903 null"));
        // The 903 result started the service screen from the Application context, so its intent is
        // the next one started there.
        Intent portal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceWebViewActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("CoffeeHouse", WifiConnector.getInstance().pendingRemovals.get("00:11:22:33:44:55"));
    }

    @Test
    public void aShopsHotspotIsLoggedIntoThroughItsPortalAndItsSessionPausesWhenTheDeviceLeaves() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        sdk.initSucceeded();
        // the login SDK lives on across tests while each test's app storage is new (see WlanSdkTest)
        sdk.app.getSharedPreferences("wlan_sdk", 0).edit().putString("serverUrl", server.url()).commit();
        // walks into Corner Cafe, whose Wi-Fi is the login SDK's Cafe Net hotspot
        for (int level = -70; level <= -50; level += 5) {
            sdk.scan(SdkTestSupport.ap("Cafe-Free", "0a:00:00:00:00:02", level, "[WPA2-EAP-CCMP][ESS]"));
        }
        SdkTestSupport.until(() -> sdk.count("102 ") > 0, 30000);
        // The last result must be the 102 for this hotspot, showing the scene was found by its
        // SSID.
        assertTrue(sdk.results.toString(), sdk.results.get(sdk.results.size() - 1).contains("\"sceneId\":\"Cafe-Free\""));
        // taps "Connect Wi-Fi": the login SDK joins the hotspot, then logs in at its portal
        SceneChecker.runSceneCheck();
        SdkTestSupport.until(() -> !sdk.wifi.getConfiguredNetworks().isEmpty(), 10000);
        // Tells the login routes which hotspot the device is on before the join is announced.
        WlanRoutes.joined = "Cafe-Free";
        sdk.joined("Cafe-Free", "0a:00:00:00:00:02");
        SdkTestSupport.until(() -> WifiConnector.getInstance().pendingRemovals.containsKey("0a:00:00:00:00:02"), 20000);
        assertTrue(sdk.results.toString(), WlanRoutes.current.isOnline("Cafe-Free"));
        // walks off to another network: the hotspot's session pauses
        sdk.joined("Neighbour", "00:11:22:33:44:66");
        SdkTestSupport.until(() -> SessionManager.getInstance().isSessionPaused("Cafe-Free"), 5000);
        assertTrue(SessionManager.getInstance().isSessionPaused("Cafe-Free"));
    }

    @Test
    public void wifiTurnedOffPausesConnectingAndTurnedOnResumesIt() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        sdk.initSucceeded();
        // as a scene's answer leaves it: its SSIDs, and a usable connection
        ConnectManager.getInstance().ssids = Collections.singletonList("CoffeeHouse");
        ConnectionInfo scene = new ConnectionInfo();
        scene.connected = true;
        SessionDispatcher.getInstance().notifyMessage(scene);
        // Disabled first, then enabled, each followed by its broadcast and a 200 ms settle, so the
        // last two results arrive in that order.
        for (int state : new int[] {WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_ENABLED}) {
            shadowOf(sdk.wifi).setWifiState(state);
            sdk.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            TestServer.settle(200);
        }
        List<String> codes = sdk.results.subList(sdk.results.size() - 2, sdk.results.size());
        assertEquals(Arrays.asList("104 {\"result\":4013}", "104 {\"result\":4012}"), codes);
    }

    /**
     * Joins the decoded bodies of all the given requests, so a contains() check looks across every
     * upload at once.
     */
    private static String decoded(List<StubServer.Request> requests) {
        StringBuilder text = new StringBuilder();
        for (StubServer.Request request : requests) {
            text.append(new String(Base64.getDecoder().decode(request.bodyText()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    @Test
    public void theLogsAreUploadedAndFeedbackIsPackaged() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        // Baseline count, since uploads from earlier tests stay on the shared server.
        int uploads = SdkTestSupport.requests(server, "/geek/log/upload").size();
        // on Wi-Fi, the log upload the SDK's start schedules (debug is on) sends the log the SDK keeps
        // in its folder on a fresh device, then deletes the package it sent
        sdk.joined("CoffeeHouse", "00:11:22:33:44:55");
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        File packages = new File(storage + ReportKeys.LOG_ZIP_DIR);
        // list() is null while the package folder does not exist, so the wait needs the folder to
        // exist and be empty as well as one more upload to have arrived.
        SdkTestSupport.until(() -> SdkTestSupport.requests(server, "/geek/log/upload").size() == uploads + 1
                && packages.list() != null && packages.list().length == 0, 20000);
        assertTrue(sdk.results.toString(), sdk.has("101 {\"result\":1}"));
        assertEquals(uploads + 1, SdkTestSupport.requests(server, "/geek/log/upload").size());
        assertEquals(0, packages.list().length);

        String zip = storage + ReportKeys.zipDirSuffix + "/feedback.zip";
        Logger.log("the scene card did not show");
        // as FeedbackActivity runs it
        new ReportTask(InitManager.getInstance(), Logger.getLog(), "wifi on", storage + ReportKeys.logFileSuffix, zip).run();
        SdkTestSupport.until(() -> sdk.count("904 ") > 0, 5000);
        // The 904 payload is a JSON object with the zip's path under the result key.
        assertTrue(sdk.results.toString(), sdk.has("904 " + new JSONObject().put(ReportKeys.result, zip)));
        try (ZipFile archive = new ZipFile(zip)) {
            assertNotNull(archive.getEntry("feedback.log"));
            assertNotNull(archive.getEntry("status.log"));
        }
    }
}
