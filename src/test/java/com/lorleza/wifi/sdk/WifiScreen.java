/*
 * Drives the Wi-Fi manager screen for tests. open resets the SDK singletons and the nearby APs,
 * then calls launch, which starts the screen through WifiManagerActivity.start and builds it from
 * the captured intent. row, find and texts search the view tree by text. connected installs a
 * completed connection in the shadow WifiManager and ConnectivityManager and broadcasts the
 * supplicant change. requestCount and sent read TestServer's request log, so a test can take a
 * count before an action and decode only the requests that came after it.
 */
package com.lorleza.wifi.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.stubs.server.StubServer;
import com.lorleza.wifi.sdk.activity.WifiManagerActivity;
import com.lorleza.wifi.sdk.util.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Opens the Wi-Fi manager screen as the app does and works it like a user and a device would. */
public final class WifiScreen {

    /** A fresh SDK, the nearby APs, then WifiManagerActivity.start from a host screen. */
    public static WifiManagerActivity open() throws Exception {
        // Must run before any SDK code in the test; otherwise singletons left by an earlier test
        // in the same JVM would be reused.
        SdkState.reset();
        NearbyWifi.setUp();
        return launch().get();
    }

    /** WifiManagerActivity.start from a host screen, with the SDK as it is. */
    public static ActivityController<WifiManagerActivity> launch() throws Exception {
        // A set-up host activity gives start a real Activity to start from; Robolectric records
        // the started intent instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WifiManagerActivity.start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Building from the captured intent carries whatever extras start put on it into the
        // screen.
        ActivityController<WifiManagerActivity> screen = Robolectric.buildActivity(WifiManagerActivity.class, started).setup();
        TestServer.settle(1500);
        return screen;
    }

    /** The row's info bar, which takes the taps and long presses. */
    public static View row(Activity activity, String ssid) {
        // find returns the first matching TextView depth-first, and the loop climbs its parents to
        // the info bar. If no text matches, text is null, the loop is skipped and the same
        // AssertionError lists the window's visible texts.
        View text = find(activity.findViewById(ResourceIds.Id.listview_wifi), ssid);
        View view = text;
        while (view != null && view.getId() != ResourceIds.Id.view_wifi_info_bar) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("no row for " + ssid + " in " + texts(activity.getWindow().getDecorView()));
        }
        return view;
    }

    /** The device completes the connection to ssid with an address. */
    public static void connected(String ssid, String bssid, int networkId) throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Activity.WIFI_SERVICE);
        // The connection info gets the caller's SSID, BSSID and network id, RSSI -50, supplicant
        // state COMPLETED and a local IP address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo onWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(onWifi, "mTypeName", "WIFI"); // the shadow keeps only the type number
        // The network handle is derived from the id, for example networkId 0 gives handle 100.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(networkId + 100), onWifi);
        // Also made the active network, so getActiveNetworkInfo reports a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(onWifi);
        // Broadcast only after both managers hold the new state, so receivers that query them see
        // the completed connection.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
        TestServer.settle(500);
    }

    /** The Wi-Fi SDK's requests the stand-in server got on path since the given count, decoded. */
    public static List<JSONObject> sent(String path, int since) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        List<StubServer.Request> all = TestServer.get().requests;
        // Iterates under the log's own monitor, the lock any other synchronized access to this
        // list also takes.
        synchronized (all) {
            // since must not exceed the current size, or subList throws; for example, with since
            // 10 and 13 requests logged, indices 10 to 12 are examined.
            for (StubServer.Request request : all.subList(since, all.size())) {
                // Requests on other paths and requests with empty bodies are skipped before
                // decoding.
                if (request.path.equals(path) && request.body.length > 0) {
                    try {
                        out.add(new JSONObject(StringDecoder.decode(request.bodyText())));
                    } catch (IllegalArgumentException | JSONException other) {
                        // another SDK's request on the same path
                    }
                }
            }
        }
        return out;
    }

    /**
     * Taken before an action and passed as since to sent, so only requests made after that point
     * are decoded.
     */
    public static int requestCount() throws Exception {
        return TestServer.get().requests.size();
    }

    /**
     * Depth-first preorder search; the first match wins. contentEquals compares characters
     * whatever the CharSequence type, and it returns null when nothing matches.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects non-empty texts depth-first. A view that is not VISIBLE is dropped along with its
     * whole subtree, so hidden text never appears.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
