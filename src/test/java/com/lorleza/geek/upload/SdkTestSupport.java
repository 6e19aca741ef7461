package com.lorleza.geek.upload;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorleza.geek.scene.ErrorCallback;
import com.lorleza.geek.scene.SceneCallback;
import com.lorleza.stubs.server.StubServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device and the SDK's listener as the scene SDK tests see them. */
final class SdkTestSupport {
    /** Codes and payloads that reached the app's listener, in order. */
    final List<String> results = new ArrayList<>();
    final Context app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /** Records what reaches the app's own listener (AppContext.SceneEventRouter), which still gets everything. */
    SdkTestSupport() {
        // A task the previous test left running may have built the controller before this start
        // gave the SDK its context; such a controller never hears the system's Wi-Fi broadcasts.
        if (WifiController.instance != null && WifiController.instance.scanRunnable == null) {
            WifiController.instance = null;
        }
        final SceneCallback appListener = InitManager.getInstance().listener;
        InitManager.getInstance().listener = new ErrorCallback() {
            @Override
            public void onResult(int code, JSONObject json) {
                results.add(code + " " + json);
                appListener.onResult(code, json);
            }

            @Override
            public void onError(int code, JSONObject json) {
                results.add(code + " " + json);
                ((ErrorCallback) appListener).onError(code, json);
            }
        };
    }

    boolean has(String result) {
        return results.contains(result);
    }

    int count(String prefix) {
        int count = 0;
        for (String result : new ArrayList<>(results)) {
            count += result.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    /** Lets the SDK work (the main looper runs and its clock moves) until done holds, at most max ms. */
    static void until(java.util.function.BooleanSupplier done, long max) throws InterruptedException {
        for (long waited = 0; waited < max && !done.getAsBoolean(); waited += 100) {
            com.lorleza.TestServer.settle(100);
        }
    }

    /** The singletons a previous test's start left behind, so the next Application starts afresh. */
    static void reset() {
        // The old start's threads stop, so none of their tasks meets the next start's singletons.
        if (InitManager.instance != null) {
            for (android.os.HandlerThread thread : InitManager.instance.threads) {
                thread.quit();
            }
        }
        String[] classes = {"com.lorleza.geek.upload.InitManager", "com.lorleza.geek.upload.WifiController",
                "com.lorleza.geek.wifi.WifiConnector", "com.lorleza.geek.upload.WifiScanManager",
                "com.lorleza.geek.upload.ShopSceneDetector", "com.lorleza.geek.upload.ConnectManager",
                "com.lorleza.geek.upload.WhiteListManager", "com.lorleza.geek.upload.AuthChecker",
                "com.lorleza.geek.upload.UploadManager", "com.lorleza.geek.upload.NetworkMonitor",
                "com.lorleza.geek.upload.ConfigLoader", "com.lorleza.geek.database.DatabaseHelper",
                "com.lorleza.geek.callback.LifecycleDispatcher", "com.lorleza.geek.callback.MessageDispatcher",
                "com.lorleza.geek.callback.SessionDispatcher", "com.lorleza.geek.callback.ScanDispatcher",
                "com.lorleza.geek.ui.sdk.cache.AppContext", "com.lorleza.geek.ui.sdk.cache.NotificationController",
                "com.lorleza.geek.app.core.LocationService",
                "com.lorleza.geek.app.core.ComponentInitializer", "com.lorleza.geek.app.db.DbHelper"};
        for (String name : classes) {
            // LocationService's handler needs a looper to load; before the first test there is none.
            if (name.endsWith("LocationService") && android.os.Looper.myLooper() == null) {
                continue;
            }
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        com.lorleza.lib.notification.core.NotificationPoster.getInstance().registered = false;
        ReflectionHelpers.setStaticField(com.lorleza.geek.http.VolleyHolder.class, "queue", null);
        LogUploader.reset();
    }

    static ScanResult ap(String ssid, String bssid, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.capabilities = capabilities;
        result.frequency = 2412;
        return result;
    }

    /** A scan that found these access points, announced as the system does. */
    void scan(ScanResult... found) throws InterruptedException {
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(found)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        com.lorleza.TestServer.settle(300);
    }

    /** The device joins ssid: connection info, a connected Wi-Fi network and the supplicant's broadcast. */
    void joined(String ssid, String bssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow keeps no type name, which WifiController asks for.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(7), network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Intent supplicant = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        supplicant.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED);
        app.sendBroadcast(supplicant);
    }

    /**
     * The SDK's start: the Wi-Fi login SDK's engine, against the stand-in's servers, answered Success
     * to the scene SDK's init callback (101 with 1).
     */
    void initSucceeded() throws InterruptedException {
        until(() -> has("101 {\"result\":1}") && WifiScanManager.instance != null, 15000);
        // the start's scan reset (CleanupTask, on the SDK's first thread) is done and the white list is in
        java.util.concurrent.atomic.AtomicBoolean reset = new java.util.concurrent.atomic.AtomicBoolean();
        InitManager.getInstance().getFirstHandler().post(() -> reset.set(true));
        until(() -> reset.get() && WhiteListManager.getInstance().isAllowed("CoffeeHouse"), 15000);
    }

    /** Walks into CoffeeHouse: its signal rises over five scans, next to a neighbour's network. */
    void enterShop() throws InterruptedException {
        for (int level = -70; level <= -50; level += 5) {
            scan(ap("CoffeeHouse", "00:11:22:33:44:55", level, "[ESS]"),
                    ap("Neighbour", "00:11:22:33:44:66", -80, "[WPA2-PSK-CCMP][ESS]"));
        }
        // the scene query, then the free Wi-Fi check (two scan reads a second apart)
        until(() -> count("102 ") > 0, 30000);
    }

    static List<StubServer.Request> requests(StubServer server, String path) {
        List<StubServer.Request> found = new ArrayList<>();
        synchronized (server.requests) {
            for (StubServer.Request request : server.requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }
}
