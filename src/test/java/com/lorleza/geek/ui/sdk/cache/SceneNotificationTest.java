/*
 * Checks the scene notification that the SDK listener posts under id 100. Before each test, the
 * setup clears singletons left by an earlier test, waits for the config, and reports SDK init. The
 * scene helper then sends code-102 scenes through InitManager, and each test reads the
 * notification back by inflating its RemoteViews. The first test follows a posted, updated and
 * cancelled notification and then the user switch. The second test follows the content intent to
 * the scene page and its extras.
 */
package com.lorleza.geek.ui.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.geek.ui.sdk.Resources2;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.ui.sdk.view.GeekMainUIWebViewWebActivity;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.lib.notification.core.NotificationPoster;
import com.lorleza.stubs.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The scene notification, driven by the SDK's events to the listener the Application's start set. */
@RunWith(RobolectricTestRunner.class)
public class SceneNotificationTest {
    private static StubServer server;
    /**
     * Reset in each setup, since Robolectric gives every test a new Application.
     */
    private Application app;
    /**
     * Wraps this test's NotificationManager, so notifications posted by earlier tests are not
     * seen.
     */
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void started() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singletons an earlier test's Application left behind
        NotificationController.instance = null;
        NotificationPoster.getInstance().registered = false;
        // Read through the shadow so posted notifications can be fetched by id.
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // the config from the stand-in (901: scene flag on), then the SDK's init result, as InitCallback
        // reports it once the Wi-Fi login SDK has started (101)
        TestServer.settle(1500);
        InitManager.getInstance().reportCode(101, 1);
        // Runs the work the init report posted to the main thread, so the scenes sent after it are
        // handled.
        shadowOf(app.getMainLooper()).idle();
    }

    /** The SDK reports a scene (102), as ShopSceneDetector does. */
    private void scene(String title, boolean wifi, String... services) throws Exception {
        JSONArray list = new JSONArray();
        // Each service's page and icon URLs come from its lower-cased name; for example, Menu
        // gives /service/menu.html and /service/img/menu.png on the server.
        for (String name : services) {
            list.put(new JSONObject().put(SdkConstants.serviceNameKey, name)
                    .put(SdkConstants.serviceActionKey, server.url() + "/service/" + name.toLowerCase() + ".html")
                    .put(SdkConstants.iconUrlKey, server.url() + "/service/img/" + name.toLowerCase() + ".png"));
        }
        JSONObject scene = new JSONObject().put(SdkConstants.sceneIdKey, server.url() + "/scene/shop1.html")
                .put(SdkConstants.titleKey, title).put(SdkConstants.showWifiKey, wifi)
                .put(SdkConstants.logoUrlKey, server.url() + "/scene/img/logo.png").put(SdkConstants.servicesKey, list);
        InitManager.getInstance().dispatch(102, new JSONObject().put(SdkConstants.statusKey, 1)
                .put(SdkConstants.dataKey, new JSONArray().put(scene)));
        // Idles the looper so the notification has been posted before the caller reads it.
        shadowOf(app.getMainLooper()).idle();
    }

    private View shown() {
        // Id 100 is the scene notification; a missing one fails with the message shown.
        Notification notification = notifications.getNotification(100);
        assertNotNull("no scene notification", notification);
        // The notification's channel must also be registered, or the notification would not be
        // shown on Android 8 and later.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // Inflates the notification's RemoteViews into a throwaway parent, so its texts and
        // visibilities can be read like normal views.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void sceneEventsPostUpdateAndCancelTheNotification() throws Exception {
        // Two services and the Wi-Fi flag give a second slot showing Menu, a hidden third slot and
        // a visible Wi-Fi area.
        scene("Corner Cafe", true, "Coffee", "Menu");
        View view = shown();
        assertEquals("Corner Cafe", text(view, Resources2.SdkViewIds.tv_notification_title));
        assertEquals("Menu", text(view, Resources2.SdkViewIds.tv_service2_name));
        assertEquals(View.GONE, view.findViewById(Resources2.SdkViewIds.ll_service3).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(Resources2.SdkViewIds.ll_wifi).getVisibility());
        TestServer.settle(1500);
        // Both the scene logo and the second service's icon must have been fetched from the server
        // during the wait.
        assertTrue(requested("/scene/img/logo.png") && requested("/service/img/menu.png"));

        InitManager.getInstance().reportCode(104, 4001);
        shadowOf(app.getMainLooper()).idle();
        view = shown();
        // After reporting code 104 with 4001, the same notification must be updated to show the
        // connecting-Wi-Fi text and its progress bar.
        assertEquals(app.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connecting_wifi),
                text(view, Resources2.SdkViewIds.tv_connected_wifi));
        assertEquals(View.VISIBLE, view.findViewById(Resources2.SdkViewIds.pb_wifi).getVisibility());

        // Code 103 with null data must remove the notification.
        InitManager.getInstance().dispatch(103, null);
        shadowOf(app.getMainLooper()).idle();
        assertNull(notifications.getNotification(100));

        // the user's notification switch (SettingFragment)
        NotificationController.getInstance().enabled = false;
        // With the flag off, a new scene event must not post any notification.
        scene("Corner Cafe", true, "Coffee");
        assertNull(notifications.getNotification(100));
    }

    @Test
    public void tappingTheNotificationOpensTheScenePage() throws Exception {
        scene("Corner Cafe", false, "Coffee");
        // Sends the content intent just as a tap would, then idles so the started activity is
        // recorded.
        notifications.getNotification(100).contentIntent.send();
        shadowOf(app.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(GeekMainUIWebViewWebActivity.class.getName(), page.getComponent().getClassName());
        // The scene id URL and the title reach the page as string extras.
        assertEquals(server.url() + "/scene/shop1.html", page.getStringExtra("sd524943"));
        assertEquals("Corner Cafe", page.getStringExtra("sd45324436"));
    }

    private static boolean requested(String path) {
        // Holds the request list's lock while iterating, so a request recorded by the server at
        // the same time can't break the loop.
        synchronized (server.requests) {
            for (StubServer.Request request : server.requests) {
                if (request.path.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }
}
