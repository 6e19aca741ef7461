/*
 * Covers the two ways into the app, each as its own test. The first follows
 * PermissionCheckActivity: its rationale dialog, the permissions it asks for, an empty result that
 * keeps the gate, and a full grant that starts MainActivity. The second checks MainActivity's
 * three-page pager and tab sync, that other keys are not consumed, that the Wi-Fi tab opens an
 * activity without moving the tab, and the update dialog with its new-version marker.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.activity.PermissionCheckActivity;
import com.lorleza.stubs.server.StubServer;
import com.lorleza.wifi.sdk.activity.WifiManagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The permission gate, then MainActivity with its three pages, the Wi-Fi tab and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
public class StartTest {
    /**
     * The server handle from TestServer.get; the update check in the second test is answered from
     * it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void deniedPermissionsAreExplainedThenGrantedOnesOpenTheMainScreen() {
        PermissionCheckActivity gate = Robolectric.setupActivity(PermissionCheckActivity.class);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        // The rationale must name storage, which is among the permissions not yet granted.
        assertTrue(((TextView) rationale.findViewById(R.id.tv_message)).getText().toString()
                .contains(gate.getString(R.string.permission_storage)));
        rationale.findViewById(R.id.btn_ok).performClick();
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        // Location is the first permission in the request that the dialog's OK button sends.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);

        // an interrupted request answers with no results: the gate stays
        gate.onRequestPermissionsResult(1, asked, new int[0]);
        // A different dialog means the rationale was shown again rather than the gate moving on.
        assertNotSame(rationale, ShadowDialog.getLatestDialog());

        // Runs before the grant result, as in the other tests before MainActivity starts.
        Device.setUp(RuntimeEnvironment.getApplication());
        // Request code 1 with all three permissions granted is the case that opens MainActivity.
        gate.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsThreePagesOpensWifiAndFindsTheUpdate() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vp_home);
        RadioGroup tabs = main.findViewById(R.id.rg_tab);
        assertEquals(3, pager.getAdapter().getCount());
        // a swipe moves the tab with the page; keys other than back keep their default handling
        pager.setCurrentItem(2);
        assertEquals(R.id.rb_setting, tabs.getCheckedRadioButtonId());
        pager.setCurrentItem(0);
        assertEquals(R.id.rb_home_page, tabs.getCheckedRadioButtonId());
        // false means MainActivity left the volume key unconsumed.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        main.findViewById(R.id.rb_setting).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The Wi-Fi tab starts WifiManagerActivity instead of changing the page, so the checked
        // tab stays on settings.
        main.findViewById(R.id.rb_free_wifi).performClick();
        assertEquals(WifiManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.rb_setting, tabs.getCheckedRadioButtonId());

        // Gives the update check up to 5000 ms, after which both the update dialog and the
        // new-version marker must be showing.
        TestServer.settle(5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_version).getVisibility());
    }
}
