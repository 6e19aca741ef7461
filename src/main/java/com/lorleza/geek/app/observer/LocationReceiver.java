/*
 * Handles each location fix: drops bad coordinates, slows the location scan to 30000 ms and passes
 * a changed city name to InitManager.
 */
package com.lorleza.geek.app.observer;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorleza.geek.app.core.LocationService;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.geek.wifi.Logger;

public final class LocationReceiver implements BDLocationListener {

    @Override
    public final void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        location.getCityCode();
        location.getAddrStr();
        String city = location.getCity();

        // 经纬度不正常时返回
        if (!(latitude > 1 && longitude > 1)) {
            return;
        }
        LocationService locationService = LocationService.getInstance();
        if (locationService.ready && locationService.locationClient != null) {
            locationService.locationClient.getLocOption().setScanSpan(30000);
        } else {
            // Before the client exists, setup is retried and the 30000 ms span is stored so the
            // client gets it when built.
            locationService.initLocationSdk();
            locationService.scanSpanMs = 30000;
        }

        InitManager initManager = InitManager.getInstance();
        if (TextUtils.isEmpty(city)) {
            if (InitManager.getInstance().debugEnabled) {
                Logger.log("city name is null");
            }
        } else {
            // Only a change of city updates sign and calls applyStoredValue; the same city
            // reported again does nothing.
            if (!city.equals(InitManager.getInstance().sign)) {
                InitManager.getInstance().sign = city;
                initManager.applyStoredValue();
            }
        }
    }
}
