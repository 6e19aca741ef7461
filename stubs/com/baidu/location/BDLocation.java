// Stand-in for the location SDK's BDLocation: a fix's coordinates and, when looked up, its city and address (unset parts are 0 / null).
package com.baidu.location;

public final class BDLocation {

    double latitude;
    double longitude;
    String city;
    String cityCode;
    String addrStr;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
