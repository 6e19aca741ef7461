package com.lorleza.geek.model;

/**
 * One access point of a scene query, as ShopSceneDetector fills it: mac holds the SSID, ssid the
 * BSSID, channel the frequency, frequency the level and rssi the security type.
 */
public class ApRecord {
    public String mac;
    public String ssid;
    public int channel;
    public int frequency;
    public int rssi;
}
