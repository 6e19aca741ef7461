package com.lorleza.wlan.sdk.constants;

/**
 * Keys of the JSON objects the SDK hands to its hosts: status events, start and login requests.
 */
public final class Keys {
	/** The StatusCode of a status event. */
	public static final String KEY_STATUS = "Status";
	/** The SSIDs a status event is about. */
	public static final String KEY_SSID_LIST = "SsidList";
	/** Why a session went offline (with StatusCode.Offline). */
	public static final String KEY_INFO = "Info";
	/** Start request: the host's Context, role and status listener. */
	public static final String KEY_CONTEXT = "Context";
	public static final String KEY_ROLE = "Role";
	public static final String KEY_CALLBACK = "Callback";
	/** Start request: the host's app key, sent to the server as its partner id. */
	public static final String KEY_APP_KEY = "AppToken";
	/** Login request: the network to log into; the device's current one when absent. */
	public static final String KEY_SSID = "ssid";
	/** Login request: seconds the session may last, 0 or absent for no limit. */
	public static final String KEY_LIFETIME = "lifetime";
	/** Access point query: the scan results (a List of ScanResult). */
	public static final String KEY_SCAN_LIST = "ScanList";
	public static final String KEY_QUERY_BUSINESS_DATA = "QueryBusinessData";

	private Keys() {
	}
}
