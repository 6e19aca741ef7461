package com.lorleza.geek.model;

import java.util.List;

/**
 * A scene as the server describes it: its main SSID (sceneId), all its SSIDs and its places.
 */
public class ConnectionInfo {
    public boolean connected;
    public boolean needsUpdate;
    public List<String> sceneIds;
    public String sceneId;
    public String sceneName;
    public String carrierName;
    public String baseUrl;
    public String provinceName;
    public String cityName;
    public long provinceTime;
    public long cityTime;
    public List<PoiItem> poiList;
    /** What the scene's notification and pages show: its main page, logo and services. */
    public String pageUrl;
    public String logoUrl;
    public org.json.JSONArray services;
}
