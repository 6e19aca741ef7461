package com.lorleza.wlan.sdk.device;

/**
 * Whether logs may go to the SDK's server now.
 */
public final class ConnectionState {
	private static final ConnectionState instance = new ConnectionState();

	private ConnectionState() {
	}

	public static ConnectionState getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return NetworkStatus.getInstance().isLoggedIn();
	}

	/** Some network is up. */
	public boolean canUpload() {
		return WlanState.getInstance().getNetworkType() != -1;
	}
}
