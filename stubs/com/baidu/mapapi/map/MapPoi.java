// Stand-in for the map SDK's MapPoi (a POI drawn by the map itself); the stand-in map draws none, so it has no members.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
