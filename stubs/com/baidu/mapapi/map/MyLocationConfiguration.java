// Stand-in for the map SDK's MyLocationConfiguration: the my-location layer's mode, direction flag and icon.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        FOLLOWING
    }
}
