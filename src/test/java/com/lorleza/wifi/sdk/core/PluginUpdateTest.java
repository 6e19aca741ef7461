package com.lorleza.wifi.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorleza.TestServer;
import com.lorleza.stubs.server.StubServer;
import com.lorleza.wifi.sdk.WifiScreen;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    private static int downloads(int since) throws Exception {
        int n = 0;
        List<StubServer.Request> all = TestServer.get().requests;
        synchronized (all) {
            for (StubServer.Request request : all.subList(since, all.size())) {
                n += request.path.equals("/wifi-sdk/wlan-plugin-41.27.6.jar") ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The plugin check MainActivity schedules asks the server for a newer plugin and downloads it.
     * The file's sign can't be verified (the digest algorithm is hidden),
     * so it isn't kept and the download is retried.
     */
    @Test
    public void checksAndDownloadsNewerPlugin() throws Exception {
        WifiScreen.open();
        WifiScreen.connected("Cafe-Guest", "00:11:22:33:44:01", 1);
        int since = WifiScreen.requestCount();
        String version = WifiPluginManager.getPluginVersion();
        // as MainActivity schedules it: the default plugin's check on any network, an installed one's on Wi-Fi
        if ("0.0.001".equals(version)) {
            WifiPluginManager.scheduleFastReload();
        } else {
            WifiPluginManager.scheduleSlowReload();
        }
        TestServer.settle(2000);

        List<JSONObject> checks = WifiScreen.sent("/plugin/check", since);
        assertEquals(1, checks.size());
        assertEquals(version, checks.get(0).getString("version"));
        assertEquals(1, downloads(since));
        File dir = RuntimeEnvironment.getApplication().getDir("plugin", 0);
        assertFalse(new File(dir, "wlan-plugin.jar").exists());

        TestServer.settle(3500);
        assertEquals(2, downloads(since));
    }
}
