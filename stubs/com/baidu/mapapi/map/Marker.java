// Stand-in for the map SDK's Marker: an icon pinned at a position, with a z-index and an extra-info Bundle.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    BitmapDescriptor icon;
    int zIndex;
    private Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw();
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        redraw();
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    private void redraw() {
        if (map != null) {
            map.redraw();
        }
    }
}
