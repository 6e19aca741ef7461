// Stand-in for the map SDK's Projection: a linear screen-pixel <-> LatLng mapping around the map centre at the current zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final LatLng center;
    private final double degreesPerPixel;
    private final int width;
    private final int height;

    /** North is up; at zoom z the whole 360 degrees span 256 * 2^z pixels. */
    Projection(MapStatus status, int width, int height) {
        this.center = status.target;
        this.degreesPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        return new LatLng(center.latitude - (y - height / 2.0) * degreesPerPixel,
                center.longitude + (x - width / 2.0) * degreesPerPixel);
    }

    Point toScreen(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - center.longitude) / degreesPerPixel),
                (int) Math.round(height / 2.0 - (latLng.latitude - center.latitude) / degreesPerPixel));
    }
}
