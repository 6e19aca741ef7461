/*
 * Runs MainActivity against the shared TestServer and checks the nearby list in three steps that
 * build on each other. First, the first fragment's header must show Guangzhou and its list must
 * hold four scenes in a fixed order. Next, scene results are pushed straight into InitManager, and
 * the scene card must appear with its logo, name and service grid. Last, a click on the first list
 * row is followed to the started web activity, and the URL in its extra is fetched over HTTP. The
 * card and click steps reuse the fragment and list found in the first step.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import android.widget.ListView;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.bean.AppInfo;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.poi.PoiListFragment;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.ui.sdk.view.GeekMainUIWebViewWebActivity;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.stubs.server.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Located in Guangzhou, the list shows the server's nearby scenes, nearest first; the scene
 * the SDK finds shows as the current scene card with its logo and the Wi-Fi status; an item opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
public class NearbyListTest {
    /**
     * Runs once before the test, so the server is up by the time the app's start sends its first
     * requests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void locatedListShowsNearbyScenesNearestFirst() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Called before any view is read, so the location and list loading that setupActivity
        // started have had time to finish; the assertions below depend on that loaded state.
        TestServer.settle(3000);
        // The fragment at index 0 is taken as the list page; the city text and the scene list are
        // both looked up in its view.
        PoiListFragment list = (PoiListFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(Device.GUANGZHOU, ((TextView) list.getView().findViewById(R.id.tv_location_city)).getText().toString());
        ListView scenes = list.getView().findViewById(R.id.lv_scene);
        // The expected order is nearest first from the Guangzhou position; here each item's uid
        // holds the scene's display name.
        String[] nearestFirst = {"Tianhe Coffee", "Zhujiang Books", "Canton Tower Mall", "Baiyun Airport T2"};
        assertEquals(nearestFirst.length, scenes.getAdapter().getCount());
        for (int i = 0; i < nearestFirst.length; i++) {
            // Compares position by position, so any change in distance ordering fails at the first
            // row that differs.
            assertEquals(nearestFirst[i], ((PoiInfo) scenes.getAdapter().getItem(i)).uid);
        }

        // Comes after the list checks and before the SDK events below, which the scene card is
        // expected to react to.
        Device.startServices(RuntimeEnvironment.getApplication());
        // One scene with an id URL, a title, the show-Wi-Fi flag set, a logo URL and a single
        // service named Menu, which later becomes the first entry of the card's grid.
        JSONObject scene = new JSONObject().put(SdkConstants.sceneIdKey, "http://scene.service.example/scene/gz001")
                .put(SdkConstants.titleKey, "Tianhe Coffee").put(SdkConstants.showWifiKey, true)
                .put(SdkConstants.logoUrlKey, "http://shop/scene/img/logo.png")
                .put(SdkConstants.servicesKey, new JSONArray().put(new JSONObject().put(SdkConstants.serviceNameKey, "Menu")
                        .put(SdkConstants.serviceActionKey, "http://scene.service.example/gz001/menu")));
        // Status 1 with a one-element data array, the same shape SceneNotificationTest's scene
        // helper sends with code 102.
        InitManager.getInstance().dispatch(102, new JSONObject().put(SdkConstants.statusKey, 1)
                .put(SdkConstants.dataKey, new JSONArray().put(scene)));
        // After this report the card's second grid entry is expected to carry the connecting-Wi-Fi
        // title.
        InitManager.getInstance().reportCode(104, 4001);
        TestServer.settle(500);
        View card = list.getView().findViewById(R.id.container_scene_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        // the shop's logo from the scene server
        assertTrue(((ImageView) card.findViewById(R.id.iv_shop_logo)).getDrawable() != null);
        // Uses startsWith because the tag view may hold more text after the scene name.
        assertTrue(((TextView) card.findViewById(R.id.tv_scene_name_poi_tag)).getText().toString().startsWith("Tianhe Coffee"));
        GridView services = card.findViewById(R.id.gv_scene_card);
        assertEquals("Menu", ((AppInfo) services.getAdapter().getItem(0)).title);
        // The Wi-Fi entry comes after the scene's own services; it is expected here because the
        // scene was sent with its show-Wi-Fi flag set.
        assertEquals(main.getString(R.string.notification_connecting_wifi), ((AppInfo) services.getAdapter().getItem(1)).title);

        // Position 0 is Tianhe Coffee, the nearest scene, so the page opened should be that
        // scene's page.
        shadowOf(scenes).performItemClick(0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GeekMainUIWebViewWebActivity.class.getName(), page.getComponent().getClassName());
        // the stand-in's scene page for that place
        HttpURLConnection scenePage = (HttpURLConnection) new URL(page.getStringExtra("sd5034364536204943")).openConnection();
        assertEquals(200, scenePage.getResponseCode());
        // The page body must name the scene, which shows the URL passed in the extra points to
        // this place and not some other scene.
        assertTrue(new String(StubServer.readAll(scenePage.getInputStream()), StandardCharsets.UTF_8).contains("Tianhe Coffee"));
    }
}
