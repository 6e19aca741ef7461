/*
 * Tests the main Wi-Fi screen. It expects every scanned AP and the "other" group label to be
 * listed, the loading view to be gone and the first group expanded. A refresh after a new scan
 * must add Airport. A dialog from showRefresh closed with back must be replaced by a new, showing
 * dialog on the next call.
 */
package com.lorleza.wifi.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.NearbyWifi;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.WifiScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** The app opens the screen with WifiManagerActivity.start; it lists the scanned APs. */
    @Test
    public void listsScanResults() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();

        List<String> texts = WifiScreen.texts(activity.findViewById(ResourceIds.Id.listview_wifi));
        for (String[] ap : NearbyWifi.ACCESS_POINTS) {
            assertTrue(ap[0] + " in " + texts, texts.contains(ap[0]));
        }
        assertTrue(texts.contains(activity.getString(ResourceIds.Strings.lorleza_sdk_label_wifi_list_other)));
        assertEquals(View.GONE, activity.findViewById(ResourceIds.Id.ll_wifi_loading).getVisibility());
        ExpandableListView list = activity.findViewById(ResourceIds.Id.listview_wifi);
        // The first group must start expanded.
        assertTrue(list.isGroupExpanded(0));

        // pull to refresh scans again
        NearbyWifi.setUp("Airport", "00:11:22:33:44:09", "[ESS]", "-40");
        PtrFrameLayout frame = activity.findViewById(ResourceIds.Id.layout_listview_pull_refresh);
        // the pull itself is a scroll animation; its handler is what the release calls
        new WifiManagerBaseActivity.RefreshHandler(activity).onRefreshBegin(frame);
        TestServer.settle(1500);
        assertTrue(WifiScreen.texts(list).contains("Airport"));
    }

    /** A connect-fail dialog closed with back comes again at the next failure. */
    @Test
    public void dialogClosedWithBackComesAgain() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        activity.showRefresh();
        // The latest dialog is the one this showRefresh call just showed.
        Dialog first = ShadowDialog.getLatestDialog();
        first.onBackPressed();
        // Gives the dismissal time to run before checking that the dialog is hidden.
        TestServer.settle(100);
        assertFalse(first.isShowing());

        activity.showRefresh();
        // A different object shows the second call built a new dialog rather than reshowing the
        // dismissed one.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
