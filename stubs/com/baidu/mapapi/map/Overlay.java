// Stand-in for the map SDK's Overlay: something placed on a BaiduMap that can be taken off again.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
