/*
 * Drives scene search from the home list through SearchSceneActivity, with every step working on
 * the one activity instance. It checks the toasts for an empty query and an over-long query, then
 * the ordered results and the saved history for a real query. It then checks that a reused row
 * shows the logo of the scene it now displays, and the message for a query that finds nothing.
 * Last, a second SearchSceneActivity started without the home page's intent must still find
 * results once a location fix arrives.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.activity.SearchSceneActivity;
import com.lorleza.geek.app.adapter.SceneSearchAdapter;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.core.BitmapCache;
import com.lorleza.geek.app.db.SearchDao;
import com.lorleza.geek.app.poi.PoiListFragment;
import com.lorleza.geek.app.service.ForegroundService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search by name near the location, history kept, no result and bad queries told. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
public class SearchSceneTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void searchFindsScenesKeepsHistoryAndTellsMisses() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestServer.settle(3000);
        PoiListFragment list = (PoiListFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Tapping the home page's search box starts SearchSceneActivity instead of searching in
        // place; the intent it sends is reused below so the activity gets the same extras.
        list.getView().findViewById(R.id.et_search_scene).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        SearchSceneActivity search = Robolectric.buildActivity(SearchSceneActivity.class, asked).setup().get();
        EditText input = search.findViewById(R.id.et_search_scene);
        View button = search.findViewById(R.id.tv_option);

        // Clicking search with an empty field only shows the input-a-scene toast.
        button.performClick();
        assertEquals(search.getString(R.string.activity_search_scene_input_scene), ShadowToast.getTextOfLatestToast());
        // The 23-character text is cut down to "a very long", which is 11 characters, and the
        // too-long toast is shown.
        input.setText("a very long scene name");
        assertEquals("a very long", input.getText().toString().trim());
        assertEquals(search.getString(R.string.activity_search_scene_key_too_long), ShadowToast.getTextOfLatestToast());

        input.setText("coffee");
        button.performClick();
        // Gives the search request time to come back before the result list is read.
        TestServer.settle(2000);
        ListView scenes = search.findViewById(R.id.lv_scene);
        // the located city's match first
        assertEquals("Tianhe Coffee", ((PoiInfo) scenes.getAdapter().getItem(0)).uid);
        // The second result is a match from elsewhere, ranked after the one in the located city.
        assertEquals("Wuyi Square Coffee", ((PoiInfo) scenes.getAdapter().getItem(1)).uid);
        // A query that has been run is saved to the search history, which the DAO reads back here.
        assertTrue(SearchDao.getSearchHistory().contains("coffee"));

        // a row reused before its logo arrived keeps the logo of the scene it shows now; the
        // service that MainActivity starts loads the logos
        Robolectric.buildService(ForegroundService.class).create();
        PoiInfo tianhe = (PoiInfo) scenes.getAdapter().getItem(0);
        // The copy's city id has gz001 swapped for sh001, so its logo cache key differs from
        // Tianhe's, while the location stays the same.
        PoiInfo teaHouse = new PoiInfo();
        teaHouse.city = tianhe.city.replace("gz001", "sh001");
        teaHouse.location = tianhe.location;
        SceneSearchAdapter rows = new SceneSearchAdapter(Arrays.asList(teaHouse, tianhe), tianhe.location, null);
        // The row for position 1 (Tianhe) is built first, so its logo request is already under way
        // when rows start being reused.
        rows.getView(1, null, scenes);
        TestServer.settle(1000);
        // A fresh row is built for the tea house, then handed back as convertView for Tianhe,
        // which mirrors ListView recycling a row while a logo load is still pending.
        View row = rows.getView(0, null, scenes);
        rows.getView(1, row, scenes);
        TestServer.settle(2000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_logo)).getDrawable()).getBitmap();
        // assertSame checks object identity against the cached bitmap stored under Tianhe's key,
        // so a late tea-house logo landing in the reused row would fail here.
        assertSame(BitmapCache.getInstance().getBitmap(BitmapCache.buildCacheKey(tianhe.city)), shown);

        input.setText("teahouse");
        button.performClick();
        TestServer.settle(2000);
        TextView noResult = search.findViewById(R.id.tv_no_search_scene);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        // The no-result text is the format string filled in with the query, here teahouse.
        assertEquals(search.getString(R.string.activity_search_scene_could_not_find_related_scene, "teahouse"),
                noResult.getText().toString());

        // opened without a position, the search runs from the fix that arrives
        SearchSceneActivity unplaced = Robolectric.setupActivity(SearchSceneActivity.class);
        ((EditText) unplaced.findViewById(R.id.et_search_scene)).setText("coffee");
        // This activity was built without the home page's intent, so it has no position when the
        // search button is clicked.
        unplaced.findViewById(R.id.tv_option).performClick();
        TestServer.settle(2000);
        ListView found = unplaced.findViewById(R.id.lv_scene);
        assertEquals("Tianhe Coffee", ((PoiInfo) found.getAdapter().getItem(0)).uid);
    }
}
