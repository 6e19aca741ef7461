/*
 * Runs both widget providers through the same sequence against a ForegroundService and the shadow
 * AppWidgetManager. Each widget's Wi-Fi status must follow the Wi-Fi state and broadcasts, a scene
 * broadcast must fill in its title and services, and taps must start MainActivity or a service
 * page. After each broadcast the main looper is idled so the provider's update has landed before
 * the view is read.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.stubs.server.StubServer;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.service.ForegroundService;
import com.lorleza.geek.app.widget.GeekAppWidget;
import com.lorleza.geek.app.widget.GeekAppWidgetForFiveGrid;
import com.lorleza.geek.ui.sdk.view.ServiceWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Both widgets show the Wi-Fi status (refreshed on a scan result), then the connected scene
 * with its logo and services; a tap opens the app, a service its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.WidgetHost.class)
public class WidgetTest {
    /**
     * Kept so the test can check, through its request list, that the scene logo was fetched.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void widgetsShowWifiStatusThenTheSceneAndOpenTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the app's running service hands Wi-Fi changes to the widgets and loads their logos
        Robolectric.buildService(ForegroundService.class).create();
        // before any scene is known, a Wi-Fi scan result refreshes a widget from the Wi-Fi status
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Created while Wi-Fi is off, so the new widget's first view already shows the not-open
        // status.
        int first = widgets.createWidget(GeekAppWidget.class, R.layout.widget_no_scene);
        assertEquals(app.getString(R.string.wifi_not_open), text(widgets.getViewFor(first), R.id.tv_wifi_status));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // A scan-result broadcast, with no scene known yet, must switch this widget to the
        // find-free-Wi-Fi status now that Wi-Fi is on.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.find_free_wifi), text(widgets.getViewFor(first), R.id.tv_wifi_status));

        // The loop body is the same for both providers, so the two widget types must react alike
        // to every broadcast.
        for (Class<? extends android.appwidget.AppWidgetProvider> provider : new Class[] {GeekAppWidget.class, GeekAppWidgetForFiveGrid.class}) {
            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            int id = widgets.createWidget(provider, R.layout.widget_no_scene);
            assertEquals(app.getString(R.string.find_free_wifi), text(widgets.getViewFor(id), R.id.tv_wifi_status));

            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            // setClass makes the broadcast explicit, so it reaches only the provider under test.
            app.sendBroadcast(new Intent(Constants.ACTION_WIFI_CLOSED).setClass(app, provider));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.wifi_not_open), text(widgets.getViewFor(id), R.id.tv_wifi_status));

            // A tap anywhere on the root opens MainActivity; the looper is idled so the pending
            // start is recorded.
            widgets.getViewFor(id).findViewById(R.id.rl_root).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getComponent().getClassName());

            // Two services are sent, so the second slot shows Coupons and the third slot is
            // hidden.
            JSONArray services = new JSONArray()
                    .put(new JSONObject().put(Constants.KEY_SERVICE_NAME, "Menu").put(Constants.KEY_SERVICE_URL, "http://s/menu"))
                    .put(new JSONObject().put(Constants.KEY_SERVICE_NAME, "Coupons").put(Constants.KEY_SERVICE_URL, "http://s/coupons"));
            JSONObject scene = new JSONObject().put(Constants.KEY_SCENE_TITLE, "Tianhe Coffee")
                    .put(Constants.KEY_SCENE_LOGO, "http://shop/scene/img/logo.png")
                    .put(Constants.KEY_SCENE_ID, "http://scene/gz001").put(Constants.KEY_SERVICES, services);
            app.sendBroadcast(new Intent(Constants.ACTION_WIFI_CONNECTED).setClass(app, provider)
                    .putExtra(Constants.EXTRA_SCENE_JSON, scene.toString()));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View view = widgets.getViewFor(id);
            assertEquals("Tianhe Coffee", text(view, R.id.tv_scene_title));
            assertEquals("Coupons", text(view, R.id.tv_service2_name));
            assertEquals(View.GONE, view.findViewById(R.id.ll_service3).getVisibility());
            // The logo is loaded in the background, so the wait must come before the server's
            // request log is checked.
            TestServer.settle(500);
            assertTrue(server.requests.stream().anyMatch(request -> request.path.equals("/scene/img/logo.png")));
            // The second service slot opens its page in ServiceWebViewActivity.
            view.findViewById(R.id.ll_service2).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ServiceWebViewActivity.class.getName(), service.getComponent().getClassName());

            // After a disconnect, the widget drops back to the not-open status.
            app.sendBroadcast(new Intent(Constants.ACTION_WIFI_DISCONNECTED).setClass(app, provider));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.wifi_not_open), text(widgets.getViewFor(id), R.id.tv_wifi_status));
        }
    }

    /**
     * Reads a TextView's text from a widget's view by id; used for every status and title check.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
