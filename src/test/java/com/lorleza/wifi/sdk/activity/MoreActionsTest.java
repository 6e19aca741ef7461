/*
 * Tests the long-press more-actions dialog. Details opens a detail screen that shows the AP's
 * fields. Disconnect on the connected AP goes through a confirmation dialog while the login SDK's
 * report thread is held. Remove forgets a saved network. Each test starts the dialog from the
 * intent the screen started for result and clicks a button. It then passes the dialog's result
 * intent back with receiveResult, as the framework would after the dialog finishes.
 */
package com.lorleza.wifi.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.NearbyWifi;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.SdkState;
import com.lorleza.wifi.sdk.WifiScreen;
import com.lorleza.wlan.sdk.engine.DeviceInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreActionsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Long press → more actions → Details opens the AP's detail screen. */
    @Test
    public void longPressDetailsShowsTheAp() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        // performLongClick returns true only if a long-click listener consumed the press.
        assertTrue(WifiScreen.row(activity, "HomeNet").performLongClick());

        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        WifiMoreActionDialogActivity dialog = Robolectric.buildActivity(WifiMoreActionDialogActivity.class, menu).setup().get();
        // HomeNet is not connected, so connect is offered and disconnect is hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceIds.Id.btn_more_action_connect).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ResourceIds.Id.btn_more_action_disconnect).getVisibility());
        dialog.findViewById(ResourceIds.Id.btn_more_action_wifi_detail).performClick();
        assertTrue(dialog.isFinishing());

        shadowOf(activity).receiveResult(menu, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // Handling the result makes the screen start WifiDetailActivity, which is read here as the
        // next started activity.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiDetailActivity.class.getName(), detail.getComponent().getClassName());
        WifiDetailActivity screen = Robolectric.buildActivity(WifiDetailActivity.class, detail).setup().get();
        List<String> texts = WifiScreen.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("HomeNet"));
        // This BSSID has no letters, so upper-casing leaves it unchanged; the assertion still
        // expects the upper-case form.
        assertTrue(texts.contains("00:11:22:33:44:02".toUpperCase()));
        assertTrue(texts.contains(screen.getString(ResourceIds.Strings.lorleza_sdk_wifi_password_type_wpa)));
        // HomeNet's level of -55 dBm is expected to show as the strong signal label.
        assertTrue(texts.contains(screen.getString(ResourceIds.Strings.lorleza_sdk_label_wifi_signal_level_strong)));
    }

    /** Long press on the connected AP → Disconnect → OK: the login SDK's logout result crashes nothing. */
    @Test
    public void disconnectFromConnectedAp() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        WifiScreen.row(activity, "Cafe-Guest").performClick();
        TestServer.settle(300);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiScreen.connected("Cafe-Guest", "00:11:22:33:44:01", wifiManager.getConnectionInfo().getNetworkId());
        // findViewById returns the first view with this id; the test relies on that being the
        // connected Cafe-Guest bar.
        assertTrue(activity.findViewById(ResourceIds.Id.view_wifi_info_bar).performLongClick());

        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        WifiMoreActionDialogActivity dialog = Robolectric.buildActivity(WifiMoreActionDialogActivity.class, menu).setup().get();
        dialog.findViewById(ResourceIds.Id.btn_more_action_disconnect).performClick();
        shadowOf(activity).receiveResult(menu, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // the login SDK's report thread logs out once the screen is at rest
        ShadowLooper reportThread = shadowOf(DeviceInfo.getReportHandler().getLooper());
        // Paused so the logout it posts cannot run until the confirmation has been clicked and the
        // screen has settled.
        reportThread.pause();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.btn_positive).performClick();
        TestServer.settle(1000);
        // idle runs what was queued on the report thread, then unPause lets it run freely again.
        // The test has no assertions: it passes if none of this throws.
        reportThread.idle();
        reportThread.unPause();
        TestServer.settle(300);
    }

    /** A saved AP can be forgotten from its more-actions dialog. */
    @Test
    public void forgetRemovesSavedNetwork() throws Exception {
        // Reset and setUp are done by hand instead of open, so saved networks can be added before
        // the screen launches.
        SdkState.reset();
        WifiManager wifiManager = NearbyWifi.setUp();
        // Old-Hotel is saved but not in range; Office-5G is both saved and in range.
        for (String ssid : new String[]{"Old-Hotel", "Office-5G"}) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            wifiManager.addNetwork(config);
        }
        WifiManagerActivity activity = WifiScreen.launch().get();
        assertTrue(WifiScreen.row(activity, "Office-5G").performLongClick());

        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        WifiMoreActionDialogActivity dialog = Robolectric.buildActivity(WifiMoreActionDialogActivity.class, menu).setup().get();
        dialog.findViewById(ResourceIds.Id.btn_more_action_remove).performClick();
        shadowOf(activity).receiveResult(menu, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        List<String> saved = new java.util.ArrayList<>();
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            saved.add(config.SSID);
        }
        // Comparing the whole list shows that only Office-5G went, the out-of-range Old-Hotel
        // stays, and nothing else was added.
        assertEquals(java.util.Arrays.asList("\"Old-Hotel\""), saved);
    }
}
