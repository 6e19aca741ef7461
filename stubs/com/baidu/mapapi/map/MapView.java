// Stand-in for the map SDK's MapView: a plain View that owns a BaiduMap, draws its markers and my-location icon, and turns touches into pans and clicks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean paused;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        paused = true;
        map.clear();
    }

    /** Before layout the view has no size; the screen size stands in for it. */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Markers bottom to top: ascending z-index, then order of adding. */
    private List<Marker> markersInDrawOrder() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
                markers.add((Marker) overlay);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return markers;
    }

    /** A marker's icon stands on its position: bottom centre of the bitmap. */
    private Rect iconBounds(Marker marker, Projection projection) {
        Point p = projection.toScreen(marker.getPosition());
        Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap(getResources());
        int w = bitmap == null ? 24 : bitmap.getWidth();
        int h = bitmap == null ? 24 : bitmap.getHeight();
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat background colour is painted here, with markers and the location dot on top;
        // the SDK's MapView draws map tiles beneath its overlays.
        canvas.drawColor(0xFFE9E5DC);
        if (paused) {
            return;
        }
        Projection projection = map.getProjection();
        for (Marker marker : markersInDrawOrder()) {
            Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap(getResources());
            Rect bounds = iconBounds(marker, projection);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
            } else {
                paint.setColor(0xFFD83A34);
                canvas.drawRect(bounds, paint);
            }
        }
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            Point p = projection.toScreen(new LatLng(data.latitude, data.longitude));
            MyLocationConfiguration configuration = map.myLocationConfiguration;
            Bitmap bitmap = configuration == null || configuration.customMarker == null
                    ? null : configuration.customMarker.getBitmap(getResources());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, paint);
            } else {
                paint.setColor(0xFF2F7BE5);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }

    /**
     * Every event goes to the touch listener. A drag beyond the touch slop pans the map (status
     * start, one change per move, finish on release); a release without a drag is a click on the
     * topmost marker under it, or else on the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger pans and taps are handled here; pinch zoom, rotation and
                // overlooking, which the SDK's MapView supports, have no effect.
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.statusChangeStart();
                }
                if (dragging) {
                    LatLng center = map.getProjection().fromScreen(mapWidth() / 2.0 - (x - lastX), mapHeight() / 2.0 - (y - lastY));
                    map.statusChanged(new MapStatus(center, map.getMapStatus().zoom));
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.statusChangeFinish();
                } else {
                    click(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.statusChangeFinish();
                }
                break;
        }
        return true;
    }

    /** A marker listener returning true consumes the click; otherwise the map gets it. */
    private void click(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = markersInDrawOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconBounds(marker, projection).contains((int) x, (int) y)) {
                if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
                    return;
                }
                break;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }
}
