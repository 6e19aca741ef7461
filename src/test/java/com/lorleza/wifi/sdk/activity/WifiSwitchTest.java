/*
 * Drives the Wi-Fi manager screen under Robolectric by tapping the switch icon and then the close
 * area. After each tap it checks the shadow WifiManager's enabled flag, which views show, and
 * which toast came last. The shared test server is started once for the class. After each tap the
 * test broadcasts a Wi-Fi state change and waits, and only then does the screen update its layout
 * and toast.
 */
package com.lorleza.wifi.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.WifiScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiSwitchTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Sends WIFI_STATE_CHANGED_ACTION by hand so the screen's receiver runs. The 300 ms settle
     * lets it update views and toasts before the asserts.
     */
    private static void stateChanged() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        TestServer.settle(300);
    }

    /** The switch turns Wi-Fi off (the close area shows); the close area turns it back on. */
    @Test
    public void switchTurnsWifiOffAndOn() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        View closeArea = activity.findViewById(ResourceIds.Id.rl_info_wifi_close_area);

        activity.findViewById(ResourceIds.Id.iv_icon_wifi_switch).performClick();
        assertFalse(wifiManager.isWifiEnabled());
        // a second tap while it is switching is held back
        activity.findViewById(ResourceIds.Id.iv_icon_wifi_switch).performClick();
        // The second tap leaves Wi-Fi off instead of toggling it back on. Its only visible effect
        // is the toast warning against switching too often.
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(activity.getString(ResourceIds.Strings.lorleza_sdk_toast_info_forbid_switch_wifi_frequently),
                ShadowToast.getTextOfLatestToast());
        // The close area shows and the Wi-Fi content hides only after this broadcast, together
        // with the toast that Wi-Fi closed.
        stateChanged();
        assertEquals(View.VISIBLE, closeArea.getVisibility());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.Id.rl_wifi_content).getVisibility());
        assertEquals(activity.getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_close), ShadowToast.getTextOfLatestToast());

        // Tapping the close area turns Wi-Fi on at once, checked before any broadcast. The
        // following state change then hides the area and toasts that Wi-Fi opened.
        closeArea.performClick();
        assertTrue(wifiManager.isWifiEnabled());
        stateChanged();
        assertEquals(View.GONE, closeArea.getVisibility());
        assertEquals(activity.getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_open), ShadowToast.getTextOfLatestToast());
    }
}
