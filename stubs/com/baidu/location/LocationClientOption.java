// Stand-in for the location SDK's LocationClientOption: mode, GPS use, coordinate type, update interval and address lookup.
package com.baidu.location;

public final class LocationClientOption {

    LocationMode locationMode = LocationMode.Battery_Saving;
    boolean openGps;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only; the stand-in delivers the device's own coordinates unconverted. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval between fixes in ms; it is read when updates are (re)requested. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** When set, each fix's city and address are looked up with android.location.Geocoder. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public enum LocationMode {
        Battery_Saving
    }
}
