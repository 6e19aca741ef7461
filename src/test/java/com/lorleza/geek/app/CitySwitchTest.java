/*
 * Tests the city switch round trip. The list page's city label asks CitySwitchActivity for a
 * result, and that activity lists cities under their initials. Typing filters the list, and the
 * picked city is sent back. The list page then shows Beijing and its scenes.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.CitySwitchActivity;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.poi.PoiListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The city list by pinyin initial, filtered by typing; the picked city moves the list there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
public class CitySwitchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the Application exists, so the app's own start reaches the server.
        TestServer.get();
    }

    @Test
    public void pickedCityComesBackAndTheListMovesThere() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Lets start-up location, geocoding and network work finish before the city label is
        // clicked.
        TestServer.settle(3000);
        PoiListFragment list = (PoiListFragment) main.getSupportFragmentManager().getFragments().get(0);
        list.getView().findViewById(R.id.tv_location_city).performClick();
        // The captured intent is reused twice: to launch the real picker below and to match the
        // result sent back to MainActivity.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();

        // Built from that intent, the picker runs as if MainActivity had launched it.
        CitySwitchActivity cities = Robolectric.buildActivity(CitySwitchActivity.class, asked.intent).setup().get();
        TestServer.settle(2000);
        ListView cityList = cities.findViewById(R.id.lv_city);
        // by the first reading's initial, but Chongqing (zhong/chong) under C; same initial in server order
        assertEquals("[B, \u5317\u4eac, C, \u91cd\u5e86, G, \u5e7f\u5dde, S, \u6df1\u5733, \u4e0a\u6d77, Z, \u957f\u6c99]",
                items(cityList).toString());
        // The fix at 23.1370, 113.3248 is about 0.008 and 0.06 degrees from Guangzhou's centre;
        // Shenzhen is also within one degree, but CityGeocoder lists Guangzhou first.
        assertEquals(Device.GUANGZHOU, ((TextView) cities.findViewById(R.id.tv_location)).getText().toString());

        ((EditText) cities.findViewById(R.id.et_search_scene)).setText("\u5317");
        // Filtering on Beijing's first character leaves Beijing alone, with its initial header
        // removed too.
        assertEquals("[\u5317\u4eac]", items(cityList).toString());
        // Position 0 is Beijing, the only row left, so the picker sets RESULT_OK with it.
        shadowOf(cityList).performItemClick(0);
        Intent picked = shadowOf(cities).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());

        // Delivers the picker's result to MainActivity under the original request, as the system
        // would.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        TestServer.settle(2000);
        assertEquals(Device.BEIJING, ((TextView) list.getView().findViewById(R.id.tv_location_city)).getText().toString());
        ListView scenes = list.getView().findViewById(R.id.lv_scene);
        // The first scene after the move must be the server's Beijing one, uid Wangfujing Coffee.
        assertEquals("Wangfujing Coffee", ((PoiInfo) scenes.getAdapter().getItem(0)).uid);
    }

    /**
     * Collects every adapter item in order, initial headers and city names alike, so the whole
     * list compares as one string.
     */
    private static List<Object> items(ListView view) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            items.add(view.getAdapter().getItem(i));
        }
        return items;
    }
}
