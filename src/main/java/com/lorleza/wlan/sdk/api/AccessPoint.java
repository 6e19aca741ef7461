package com.lorleza.wlan.sdk.api;

/**
 * One access point as the SDK hands it out: what the scan saw, plus the cloud data for it.
 */
public class AccessPoint {
	public String ssid;
	public String bssid;
	/** Signal in dBm as the scan reported it. */
	public int level;
	/** 0 for an open AP the host joins itself; otherwise the type the cloud gave. */
	public int apType;
	public int quality;
	public int wifiType;
	public int securityType;
	public int wifiLevel;
	public boolean connectable;
	public int connectedSuccTimes;
	public int priority;
	public int score;
	public MerchantInfo merchantInfo;
}
