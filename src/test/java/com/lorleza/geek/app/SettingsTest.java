/*
 * Opens the settings page of MainActivity and checks it in order. The notification switch toggles
 * the NotificationController flag off and then on. A config event then hides the switch row.
 * Clearing the cache shows a toast, and each of three rows starts its own screen.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.AboutActivity;
import com.lorleza.geek.app.activity.FeedbackActivity;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.activity.UseHelpActivity;
import com.lorleza.geek.ui.sdk.cache.NotificationController;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.upload.InitManager;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings page's notification switch (hidden when the SDK's config turns scene
 * notifications off), cache clearing and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
public class SettingsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void settingsSwitchNotificationsClearCacheAndOpenTheirScreens() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicking the settings tab moves the pager so the settings fragment, at index 2, has its
        // view created and ready to be read.
        main.findViewById(R.id.rb_setting).performClick();
        TestServer.settle(1000);
        View page = main.getSupportFragmentManager().getFragments().get(2).getView();

        page.findViewById(R.id.iv_notification).performClick();
        // The switch writes straight to the controller's enabled field, so two clicks return it to
        // true.
        assertFalse(NotificationController.getInstance().enabled);
        page.findViewById(R.id.iv_notification).performClick();
        assertTrue(NotificationController.getInstance().enabled);

        Device.startServices(RuntimeEnvironment.getApplication());
        // Code 901 with status false is the config that turns scene notifications off, so the
        // switch row must become GONE.
        InitManager.getInstance().dispatchToCallback(901, new JSONObject().put(SdkConstants.statusKey, false));
        TestServer.settle(200);
        assertEquals(View.GONE, page.findViewById(R.id.rl_notification_switch).getVisibility());

        page.findViewById(R.id.rl_expire_cache).performClick();
        assertEquals(main.getString(R.string.fragment_setting_cache_expire_success), ShadowToast.getTextOfLatestToast());

        // The two arrays are kept in step: the row at each index must start the activity at the
        // same index in the other array.
        int[] rows = {R.id.rl_help, R.id.rl_feedback, R.id.tv_about};
        Class<?>[] screens = {UseHelpActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getComponent().getClassName());
        }
    }
}
