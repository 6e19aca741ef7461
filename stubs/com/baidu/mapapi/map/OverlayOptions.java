// Stand-in for the map SDK's OverlayOptions: the description BaiduMap.addOverlays builds an Overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
