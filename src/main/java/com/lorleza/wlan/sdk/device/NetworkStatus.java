/*
 * Keeps the carrier state the login, logout and Wi-Fi receiver paths share, with every field
 * access synchronized on the one instance. refreshStatus only sets the carrier key and name and
 * never clears them; clearCarrier is the path that resets all four fields.
 */
package com.lorleza.wlan.sdk.device;

import com.lorleza.wlan.sdk.portal.LoginManager;

/**
 * Which carrier network the device is on and whether it is logged in there.
 */
public final class NetworkStatus {
	private static final NetworkStatus instance = new NetworkStatus();

	private String sessionKey;
	private String carrierName;
	private boolean carrierAvailable;
	private boolean loggedIn;

	private NetworkStatus() {
	}

	public static NetworkStatus getInstance() {
		return instance;
	}

	/** Looks at the joined network: a carrier's SSID makes the carrier available. */
	public synchronized void refreshStatus() {
		String ssid = DeviceInfo2.getInstance().getSsid();
		LoginManager.CarrierEntry carrier = LoginManager.getInstance().findCarrierBySsid(ssid);
		// Off a carrier network only carrierAvailable turns false; the last carrier's SSID and
		// name stay, which lets logout find that carrier after the device has left its network.
		carrierAvailable = carrier != null;
		if (carrier != null) {
			sessionKey = ssid;
			carrierName = carrier.name;
		}
	}

	public synchronized void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public synchronized void clearCarrier() {
		loggedIn = false;
		carrierAvailable = false;
		sessionKey = null;
		carrierName = null;
	}

	public synchronized String getSessionKey() {
		return sessionKey;
	}

	public synchronized String getCarrierName() {
		return carrierName;
	}

	public synchronized boolean isCarrierAvailable() {
		return carrierAvailable;
	}

	public synchronized boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isNetworkReady() {
		return WlanState.getInstance().isConnected();
	}

	public int getNetworkType() {
		return WlanState.getInstance().getNetworkType();
	}
}
