/*
 * Follows the card of a connected AP from start to finish. The test connects to Cafe-Guest and
 * expects the card container to be visible, holding a WebView that loaded the cafe page. It also
 * expects an impression report among the requests made after the connection. A touch on the card
 * must open AzdActivity with the offer page, and back must step through the page history instead
 * of closing it.
 */
package com.lorleza.wifi.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.WifiScreen;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApCardTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Online on an AP: its card loads from the server, is reported shown, and a tap opens its link. */
    @Test
    public void connectedApShowsItsCard() throws Exception {
        WifiManagerActivity activity = WifiScreen.open();
        WifiScreen.row(activity, "Cafe-Guest").performClick();
        TestServer.settle(300);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Counted before the connection, so sent sees only requests caused by it.
        int since = WifiScreen.requestCount();
        WifiScreen.connected("Cafe-Guest", "00:11:22:33:44:01", wifiManager.getConnectionInfo().getNetworkId());
        TestServer.settle(5000);

        View container = activity.findViewById(ResourceIds.Id.rl_webview_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The card is expected as the container's first child.
        WebView card = (WebView) ((ViewGroup) container).getChildAt(0);
        String page = shadowOf(card).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/wifi-sdk/cafe.html"));
        List<JSONObject> shown = WifiScreen.sent("/", since);
        boolean reported = false;
        for (JSONObject body : shown) {
            // Accumulates with or across all decoded bodies, so one match anywhere is enough.
            // optString returns an empty string for a missing key, so bodies without an impression
            // simply don't match.
            reported |= "Cafe Guest welcome card".equals(body.optString("impression"));
        }
        assertTrue(shown.toString(), reported);

        long now = SystemClock.uptimeMillis();
        // A down/up pair 50 ms and 2 px apart makes the tap. Any activity it starts is recorded on
        // the application's shadow, which the next line reads.
        card.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 10, 0));
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AzdActivity.class.getName(), link.getComponent().getClassName());
        AzdActivity azd = Robolectric.buildActivity(AzdActivity.class, link).setup().get();
        WebView linkView = (WebView) ((ViewGroup) azd.findViewById(ResourceIds.Id.ll_root)).getChildAt(0);
        assertTrue(shadowOf(linkView).getLastLoadedUrl(), shadowOf(linkView).getLastLoadedUrl().endsWith("/wifi-sdk/cafe-offer.html"));
        // after following a link, back goes back in the page
        shadowOf(linkView).pushEntryToHistory(shadowOf(linkView).getLastLoadedUrl());
        // Pushing the card page after the offer page leaves two history entries, so canGoBack is
        // true.
        shadowOf(linkView).pushEntryToHistory(page);
        assertTrue(linkView.canGoBack());
        azd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        azd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Still not finishing, with no history left afterwards: back went to the page, not to the
        // activity.
        assertFalse(azd.isFinishing());
        assertFalse(linkView.canGoBack());
    }
}
