// Stand-in for the map SDK's GeoCodeOption: the city and address to geocode.
package com.baidu.mapapi.search.geocode;

public final class GeoCodeOption {

    String city;
    String address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
