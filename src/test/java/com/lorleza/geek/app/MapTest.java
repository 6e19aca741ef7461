/*
 * Exercises the map tab on a natively drawn Robolectric canvas. After tv_option switches to the
 * map, markers for the server's scenes near the Guangzhou fix appear. Tapping one opens the scene
 * panel with its services and logo, and the panel starts the scene web page. Panning must draw a
 * new marker, and locate-me recentres on the fix and redraws the markers. Taps and pixel checks go
 * through toScreen.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.core.PoiMarkerManager;
import com.lorleza.geek.app.poi.PoiMapFragment;
import com.lorleza.geek.ui.sdk.view.GeekMainUIWebViewWebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Markers for the visible area; a marker opens the scene panel with its services, the panel
 * its scene page; locate-me recentres and the markers come back; a recreated map takes the next fix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the Application is created, so the app's start reaches it.
        TestServer.get();
    }

    @Test
    public void markerOpensTheScenePanelWithItsServices() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        // A controller rather than setupActivity, so the same activity can be recreated at the
        // end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_option).performClick();
        // Long wait for the location fix, geocoding, the scene fetch and marker placement.
        TestServer.settle(4000);
        // The second fragment is taken as the map page shown after tv_option.
        PoiMapFragment map = (PoiMapFragment) main.getSupportFragmentManager().getFragments().get(1);
        View page = map.getView();
        assertEquals(Device.GUANGZHOU, ((TextView) page.findViewById(R.id.tv_location_city)).getText().toString());
        // gz001 is the scene id of a marker expected near the fix.
        Marker marker = PoiMarkerManager.getInstance().findMarker("gz001");
        assertTrue(marker != null);

        MapView mapView = findMap(page);
        tap(mapView, marker.getPosition());
        TestServer.settle(1500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.container_poi_info).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.tv_scene_name_poi_tag)).getText().toString().startsWith("Tianhe Coffee"));
        GridView services = page.findViewById(R.id.gv_scene_card);
        assertEquals(4, services.getAdapter().getCount());
        // The first card is inflated directly; its logo loads in the background, so the wait after
        // it lets the drawable arrive.
        ImageView icon = services.getAdapter().getView(0, null, services).findViewById(R.id.iv_logo);
        TestServer.settle(1000);
        assertTrue(icon.getDrawable() != null);

        page.findViewById(R.id.container_shop_info).performClick();
        // Started from the application, so the next intent is read from its shadow.
        Intent scenePage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GeekMainUIWebViewWebActivity.class.getName(), scenePage.getComponent().getClassName());

        // panned to a scene whose logo is not loaded yet, its new marker shows the pin meanwhile
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(23.1412, 113.3301)));
        TestServer.settle(1500);
        // gz002 appears only after the pan, so a pixel above its position shows its marker has
        // been drawn.
        assertTrue(pinDrawn(mapView, PoiMarkerManager.getInstance().findMarker("gz002").getPosition()));
        page.findViewById(R.id.iv_locate_self).performClick();
        TestServer.settle(500);
        LatLng centre = mapView.getMap().getMapStatus().target;
        // Locate-me must put the map centre on the fix within 1e-6 degrees.
        assertEquals(Device.LATITUDE, centre.latitude, 1e-6);
        assertEquals(Device.LONGITUDE, centre.longitude, 1e-6);
        // locate-me with the markers in view draws them again
        page.findViewById(R.id.iv_locate_self).performClick();
        TestServer.settle(1500);
        assertTrue(pinDrawn(mapView, PoiMarkerManager.getInstance().findMarker("gz001").getPosition()));

        // No assertion follows: the recreated map must take a newly simulated fix without throwing
        // during the wait.
        controller.recreate();
        Device.setUp(RuntimeEnvironment.getApplication());
        TestServer.settle(1000);
    }

    /** Whether something is drawn just above the position, where a marker's pin stands. */
    private static boolean pinDrawn(MapView mapView, LatLng position) {
        // Renders the whole MapView into an ARGB bitmap so single pixels can be read.
        Bitmap screen = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(screen));
        Point p = toScreen(mapView, position);
        // The pixel 8 above the anchor must differ from 0xFFE9E5DC; if the anchor is under 8
        // pixels from the top or off the view, getPixel throws.
        return screen.getPixel(p.x, p.y - 8) != 0xFFE9E5DC;
    }

    /**
     * Depth-first search of the view tree that returns the first MapView found, or null if there
     * is none.
     */
    private static MapView findMap(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                MapView found = findMap(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap just above the marker's position (its icon stands on it), found from the map's projection. */
    private static void tap(MapView mapView, LatLng position) {
        Point p = toScreen(mapView, position);
        float x = p.x;
        // 4 pixels above the position, on the icon rather than its tip.
        float y = p.y - 4;
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, form a tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Point toScreen(MapView mapView, LatLng position) {
        // Corner (0,0) and point (1000,1000) are projected to LatLng, and positions are
        // interpolated linearly between them.
        LatLng topLeft = mapView.getMap().getProjection().fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = mapView.getMap().getProjection().fromScreenLocation(new Point(1000, 1000));
        // Example: top-left 113.30, 23.15 and bottom-right 113.35, 23.10 put 113.325, 23.137 at x
        // = 0.5*1000 = 500 and y = -0.013/-0.05*1000 = 260.
        return new Point((int) Math.round((position.longitude - topLeft.longitude) / (bottomRight.longitude - topLeft.longitude) * 1000),
                (int) Math.round((position.latitude - topLeft.latitude) / (bottomRight.latitude - topLeft.latitude) * 1000));
    }
}
