/*
 * Drives the SDK's two web screens under Robolectric. A start helper from UiUtils, or an SDK
 * callback code, starts an activity; open() checks that the started intent names the expected
 * screen, builds it, and seeds its web view history with the first page. PageScript then replays
 * the page's bridge calls, taps and link follows, and back() sends the back key. Results that the
 * bridge posts only show after the main looper is idled. One server URL, taken once per class,
 * serves every test.
 */
package com.lorleza.geek.ui.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.lorleza.TestServer;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.ui.sdk.util.UiUtils;
import com.lorleza.geek.upload.InitManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneWebPagesTest {
    /**
     * Base URL of the shared test server. It is set once in startServer and prefixed to every page
     * path the tests load.
     */
    private static String server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get().url();
    }

    @Before
    public void setUp() {
        // the Application's start has handed its context to the scene screens
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the next intent the Application started and fails unless it names screen, so the wrong
     * screen is caught before it is built. It then sets the activity up with that intent, so the
     * screen reads the same extras a real start would give it.
     */
    private <T extends BaseWebActivity> T open(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Records the first loaded URL as a history entry. A later followed link then has an
        // earlier entry for back to return to.
        shadowOf(activity.webView).pushEntryToHistory(shadowOf(activity.webView).getLastLoadedUrl());
        return activity;
    }

    /**
     * Calls onKeyDown directly with a back key press, so each test sees what the screen's own key
     * handling does: step back through history or finish.
     */
    private static void back(BaseWebActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainPageTakesItsTitleFromTheBridgeGoesBackThroughHistoryAndCloses() throws Exception {
        UiUtils.startMainWebView(server + "/scene/shop1.html", "Shop");
        GeekMainUIWebViewWebActivity page = open(GeekMainUIWebViewWebActivity.class);
        assertEquals(server + "/scene/shop1.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Shop", page.titleView.getText().toString());

        // Replays every window.<jsInterfaceName>.method("arg") call found in the page's script
        // elements on the object the activity registered.
        PageScript.runScripts(page.webView, SdkConstants.jsInterfaceName);
        // The title changes only after this idle, so the bridge's title update reaches the view
        // through the main looper rather than in place.
        shadowOf(page.getMainLooper()).idle();
        assertEquals("Corner Cafe", page.titleView.getText().toString());

        // follow returns true only when the client lets the web view load the link. The shop page
        // then sits one history entry back, so this back press stays on the screen.
        assertTrue(PageScript.follow(page.webView, server + "/service/coffee.html"));
        back(page);
        assertEquals(server + "/scene/shop1.html", page.webView.getOriginalUrl());
        assertFalse(page.isFinishing());

        // Runs the onclick of the element labelled Close. Finishing is checked after an idle,
        // again because the bridge's effect is posted.
        PageScript.click(page.webView, SdkConstants.jsInterfaceName, "Close");
        shadowOf(page.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void servicePageSwitchesToTheSceneTitleAndReopensTheMainPageAtItsRoot() throws Exception {
        String scene = server + "/scene/shop1.html";
        // The arguments are the scene URL, the service URL, the scene title and the service title.
        // The screen first shows the service page under Coffee.
        UiUtils.startServiceWebView(scene, server + "/service/coffee.html", "Corner Cafe", "Coffee");
        ServiceWebViewActivity page = open(ServiceWebViewActivity.class);
        assertEquals(server + "/service/coffee.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Coffee", page.titleView.getText().toString());

        // Following the scene URL switches the title to the scene title at once, with no idle
        // needed.
        assertTrue(PageScript.follow(page.webView, scene));
        assertEquals("Corner Cafe", page.titleView.getText().toString());

        // After two back presses the screen is finishing and has started the main screen. The main
        // screen loads the scene URL at its root with the scene title.
        back(page);
        back(page);
        assertTrue(page.isFinishing());
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(GeekMainUIWebViewWebActivity.class.getName(), main.getComponent().getClassName());
        GeekMainUIWebViewWebActivity shown = Robolectric.buildActivity(GeekMainUIWebViewWebActivity.class, main).setup().get();
        assertEquals(scene, shadowOf(shown.webView).getLastLoadedUrl());
        assertEquals("Corner Cafe", shown.titleView.getText().toString());
    }

    @Test
    public void sdkCode903OpensTheDefaultServicePage() throws Exception {
        // Gives the SDK's own start time to run before code 903 is dispatched straight to the
        // callback.
        TestServer.settle(1500);
        InitManager.getInstance().dispatchToCallback(903, null);
        // The service screen is started from the main looper, so it is idled before open() looks
        // for the started intent.
        shadowOf(app.getMainLooper()).idle();
        ServiceWebViewActivity page = open(ServiceWebViewActivity.class);
        assertEquals(server + "/service/portal.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(PageScript.page(page.webView).contains("<title>Wi-Fi login</title>"));
    }
}
