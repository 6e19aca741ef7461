/*
 * Tests three connection flows on the Wi-Fi screen against the shadow WifiManager: tapping the
 * open Cafe-Guest AP, typing a password for the secured HomeNet AP, and sharing that password
 * after connecting. saved looks up a configured network by its SSID wrapped in quotes, so tests
 * can check what the SDK added. The password dialog is started for result, driven directly and
 * destroyed. Its result intent is then handed back with receiveResult.
 */
package com.lorleza.wifi.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.WifiScreen;
import com.lorleza.wifi.sdk.core.WifiConnectManager;
import com.lorleza.wifi.sdk.view.WifiInputPasswordDialogActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Matches the quoted form, so "HomeNet" finds config.SSID "\"HomeNet\"". Returns null when the
     * network was never saved, which securedApAsksForPassword asserts before the password is
     * typed.
     */
    private static WifiConfiguration saved(String ssid) {
        for (WifiConfiguration config : wifiManager().getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /** Tapping an open AP connects to it; once connected the card checks the network. */
    @Test
    public void tapOpenApConnects() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        WifiScreen.row(activity, "Cafe-Guest").performClick();
        TestServer.settle(300);

        WifiConfiguration config = saved("Cafe-Guest");
        assertNotNull(config);
        // KeyMgmt.NONE marks the saved configuration as an open network.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // Equal ids show the SDK's saved network is the one the shadow now reports as connected.
        assertEquals(config.networkId, wifiManager().getConnectionInfo().getNetworkId());
        TextView status = activity.findViewById(ResourceIds.Id.tv_wifi_auth_desc);
        assertEquals(activity.getString(ResourceIds.Strings.lorleza_sdk_auth_status_desc_connecting), status.getText().toString());

        // The status moves from connecting, to checking connectivity right after the broadcast, to
        // connected after settle(4500).
        WifiScreen.connected("Cafe-Guest", "00:11:22:33:44:01", config.networkId);
        assertEquals("Cafe-Guest", ((TextView) activity.findViewById(ResourceIds.Id.tv_connecting_ssid)).getText().toString());
        assertEquals(activity.getString(ResourceIds.Strings.lorleza_sdk_auth_status_desc_checking_connectivity),
                status.getText().toString());
        TestServer.settle(4500);
        assertEquals(activity.getString(ResourceIds.Strings.lorleza_sdk_auth_status_desc_connected), status.getText().toString());
        // the connected bar keeps its own height: the card and the list stay on screen
        assertTrue(activity.findViewById(ResourceIds.Id.rl_webview_container).getHeight() > 0);
        assertTrue(activity.findViewById(ResourceIds.Id.listview_wifi).getHeight() > 0);
        // the internet answers: no sign-in prompt
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // a scan that misses the connected AP (Cafe-Guest, the first result) leaves it the connected one
        List<ScanResult> others = new ArrayList<>(wifiManager().getScanResults());
        // Index 0 is Cafe-Guest only because it is the first NearbyWifi.ACCESS_POINTS row and the
        // shadow keeps the order.
        others.remove(0);
        shadowOf(wifiManager()).setScanResults(others);
        PtrFrameLayout frame = activity.findViewById(ResourceIds.Id.layout_listview_pull_refresh);
        // Calls the refresh handler directly, as the release of a pull would.
        new WifiManagerBaseActivity.RefreshHandler(activity).onRefreshBegin(frame);
        TestServer.settle(1500);
        // Although missing from the new scan, Cafe-Guest stays the current Wi-Fi.
        assertEquals("Cafe-Guest", WifiConnectManager.getInstance().currentWifi.ssid);
    }

    /** A secured AP asks for its password and connects with what was typed. */
    @Test
    public void securedApAsksForPassword() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        WifiScreen.row(activity, "HomeNet").performClick();
        TestServer.settle(300);
        // Nothing is saved yet: the tap only asked for a password.
        assertEquals(null, saved("HomeNet"));

        // The intent is kept because receiveResult must get the same intent back.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WifiInputPasswordDialogActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<WifiInputPasswordDialogActivity> shown = Robolectric.buildActivity(WifiInputPasswordDialogActivity.class, ask).setup();
        WifiInputPasswordDialogActivity dialog = shown.get();
        assertEquals("HomeNet", ((TextView) dialog.findViewById(ResourceIds.Id.tv_title)).getText().toString());
        View connect = dialog.findViewById(ResourceIds.Id.btn_connect);
        ((EditText) dialog.findViewById(ResourceIds.Id.et_wifi_password)).setText("short");
        // With "short" the connect button stays disabled; the longer "correct horse" is accepted.
        assertEquals(false, connect.isEnabled());
        ((EditText) dialog.findViewById(ResourceIds.Id.et_wifi_password)).setText("correct horse");
        connect.performClick();
        assertTrue(dialog.isFinishing());

        // The dialog is taken through to destroy before its result is delivered, as happens when a
        // finished activity closes.
        shown.pause().stop().destroy();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        TestServer.settle(300);
        WifiConfiguration config = saved("HomeNet");
        assertNotNull(config);
        // The key is stored wrapped in quotes, the form WifiConfiguration uses for a passphrase.
        assertEquals("\"correct horse\"", config.preSharedKey);
        assertEquals(config.networkId, wifiManager().getConnectionInfo().getNetworkId());
    }

    /** Connected with a typed password and "share" checked: the password goes to the server. */
    @Test
    public void sharesTypedPassword() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        WifiScreen.row(activity, "HomeNet").performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<WifiInputPasswordDialogActivity> shown = Robolectric.buildActivity(WifiInputPasswordDialogActivity.class, ask).setup();
        WifiInputPasswordDialogActivity dialog = shown.get();
        // Sharing is checked by default, so this test only types the password and connects.
        assertTrue(((android.widget.CheckBox) dialog.findViewById(ResourceIds.Id.cb_share_wifi)).isChecked());
        ((EditText) dialog.findViewById(ResourceIds.Id.et_wifi_password)).setText("correct horse");
        dialog.findViewById(ResourceIds.Id.btn_connect).performClick();
        shown.pause().stop().destroy();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        TestServer.settle(300);

        int since = WifiScreen.requestCount();
        WifiScreen.connected("HomeNet", "00:11:22:33:44:02", saved("HomeNet").networkId);
        // A longer settle than the other steps, before the share request is read.
        TestServer.settle(7000);
        List<JSONObject> shared = WifiScreen.sent("/ap/share", since);
        // Exactly one share request, carrying the SSID, the typed password and the AP's BSSID as
        // the first entry of bssids.
        assertEquals(1, shared.size());
        assertEquals("HomeNet", shared.get(0).getString("ssid"));
        assertEquals("correct horse", shared.get(0).getString("password"));
        assertEquals("00:11:22:33:44:02", shared.get(0).getJSONArray("bssids").getString(0));
    }
}
