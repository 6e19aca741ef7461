package com.lorleza.wifi.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.NearbyWifi;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.SdkState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Before
    public void freshSdk() throws Exception {
        SdkState.reset();
        NearbyWifi.setUp();
    }

    /** The app opens the screen with WifiManagerActivity.start; it lists the scanned APs. */
    @Test
    public void listsScanResults() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WifiManagerActivity.start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        WifiManagerActivity activity = Robolectric.buildActivity(WifiManagerActivity.class, started).setup().get();
        TestServer.settle(1500);

        List<String> texts = texts(activity.findViewById(ResourceIds.Id.listview_wifi));
        for (String[] ap : NearbyWifi.ACCESS_POINTS) {
            assertTrue(ap[0] + " in " + texts, texts.contains(ap[0]));
        }
        assertTrue(texts.contains(activity.getString(ResourceIds.Strings.lorleza_sdk_label_wifi_list_other)));
        assertEquals(View.GONE, activity.findViewById(ResourceIds.Id.ll_wifi_loading).getVisibility());
        ExpandableListView list = activity.findViewById(ResourceIds.Id.listview_wifi);
        assertTrue(list.isGroupExpanded(0));

        // pull to refresh scans again
        NearbyWifi.setUp("Airport", "00:11:22:33:44:09", "[ESS]", "-40");
        PtrFrameLayout frame = activity.findViewById(ResourceIds.Id.layout_listview_pull_refresh);
        // the pull itself is a scroll animation; its handler is what the release calls
        new WifiManagerBaseActivity.RefreshHandler(activity).onRefreshBegin(frame);
        TestServer.settle(1500);
        assertTrue(texts(list).contains("Airport"));
    }

    static List<String> texts(View view) {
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
