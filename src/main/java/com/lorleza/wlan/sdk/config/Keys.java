/*
 * Holds the names the SDK's own code shares, grouped by use. The three status names copy the
 * host-facing constants.Keys values, so a status built inside with STATUS or CARRIERS carries the
 * same keys a host reads with KEY_STATUS and KEY_SSID_LIST. Several constants are second names for
 * one value, so changing a base constant changes every alias that copies it.
 */
package com.lorleza.wlan.sdk.config;

import java.util.HashMap;

/**
 * Names the SDK uses inside: stored values, server fields, record columns, log files, request
 * methods and headers.
 */
public final class Keys {
	// status events, as the hosts read them
	public static final String STATUS = com.lorleza.wlan.sdk.constants.Keys.KEY_STATUS;
	/**
	 * DeviceInfo puts the list of connectable SSIDs under this key next to an AvailableCarrier,
	 * AvailableCommerce or AvailableAll status.
	 */
	public static final String CARRIERS = com.lorleza.wlan.sdk.constants.Keys.KEY_SSID_LIST;
	public static final String OFFLINE_REASON = com.lorleza.wlan.sdk.constants.Keys.KEY_INFO;

	// server exchange
	public static final String RETURN_CODE = "rc";
	/**
	 * Field names of the server's requests and answers; they travel as written, so a changed
	 * spelling no longer matches what the server sends or expects.
	 */
	public static final String SESSION_ID = "sessionId";
	public static final String SERVER_URL = "serverUrl";
	public static final String DATA = "data";
	public static final String CONFIG = "config";
	public static final String BOOLEAN_CONFIG = "booleanConfig";
	public static final String INT_CONFIG = "intConfig";
	public static final String REPORT_CONFIG = "reportConfig";
	public static final String SAVED_REPORT_CONFIG = "savedReportConfig";
	public static final String PERFORMANCE_CONFIG = "performanceConfig";
	public static final String UPDATE_COUNT = "updateCount";
	public static final String LAST_DATA_TAG = "lastDataTag";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String ACCOUNTS = "accounts";
	public static final String CURRENT_SSID = "currentSsid";
	public static final String NETWORK_TYPE = "networkType";
	public static final String QUERY_FLAG = "queryFlag";
	public static final String AP_DATA = "apData";

	// sessions
	public static final String SESSION_FILE = "sessions";
	public static final String TIME_LIMIT = "timeLimit";
	public static final String TRAFFIC_LIMIT = "trafficLimit";
	public static final String START_TIME = "startTime";
	public static final String START_TRAFFIC = "startTraffic";
	public static final String PAUSED = "paused";
	public static final String PAUSED_TIME = "pausedTime";
	public static final String CARRIER_NAME = "carrierName";
	public static final String PERIOD = "period";
	public static final String REPORT_INTERVAL = "reportInterval";
	/** Stored portal session of a carrier: prefix + carrier id. */
	public static final String CACHE_PREFIX = "carrier_session_";
	/**
	 * A second name for CACHE_PREFIX, so both build the same stored name: carrier id 7 gives
	 * "carrier_session_7", the file DeviceInfo.login writes and DeviceInfo.logout deletes.
	 */
	public static final String LOGIN_INFO_KEY_PREFIX = CACHE_PREFIX;

	// access point records (field and column names)
	public static final String DATABASE_NAME = "wlan_records";
	/**
	 * Record fields as DeviceInfo.queryAccessPoints fills them: LEVEL holds the server's quality
	 * rather than the scan level, and REMARK holds the server's whole entry for the AP as JSON
	 * text, parsed back when the server cannot be reached.
	 */
	public static final String SSID = "ssid";
	public static final String BSSID = "bssid";
	public static final String TAG = "tag";
	public static final String TYPE = "type";
	public static final String LEVEL = "level";
	public static final String COUNT = "count";
	public static final String REMARK = "remark";
	public static final String TIME = "time";

	// log files
	public static final byte[] LOGIN_LOG_FILE = "wlan_login_log".getBytes();
	/**
	 * The log file names are kept as bytes in the platform charset; CryptoUtils.decode reads bytes
	 * as UTF-8, which gives back these same names since they are plain ASCII.
	 */
	public static final byte[] LOGOUT_LOG_FILE = "wlan_logout_log".getBytes();
	public static final byte[] GENERIC_LOG_FILE = "wlan_generic_log".getBytes();
	public static final byte[] OTHER_GENERIC_LOG_FILE = "wlan_other_log".getBytes();
	public static final byte[] AP_ERROR_LOG_FILE = "wlan_ap_error_log".getBytes();

	// HTTP
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String HTTP_GET = METHOD_GET;
	public static final String HTTP_POST = METHOD_POST;
	public static final String methodGet = METHOD_GET;
	public static final String methodPost = METHOD_POST;
	public static final String portalHost = METHOD_GET;
	public static final String portalPostHost = METHOD_POST;
	public static final String REQUEST_METHOD = METHOD_POST;
	/**
	 * One timeout value for HTTP requests; timeout below is the same number under another name.
	 */
	public static final int HTTP_TIMEOUT = 10000;
	public static final int timeout = HTTP_TIMEOUT;
	public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) WLANSDK/1.27.5";
	/** Passed where the HTTP layer takes its user agent. */
	public static final String REQUEST_TIMEOUT = USER_AGENT;
	public static final String portalBaseUrl = USER_AGENT;
	/**
	 * Public and mutable: the static block fills it once when the class loads, and anything put
	 * into it later applies to every user of these defaults.
	 */
	public static final HashMap<String, String> DEFAULT_HEADERS = new HashMap<String, String>();
	static {
		DEFAULT_HEADERS.put("Content-Type", "application/x-www-form-urlencoded");
		DEFAULT_HEADERS.put("User-Agent", USER_AGENT);
	}
	/** Probe paths on the SDK's server. */
	public static final String PROBE_PATH = "probe";
	public static final String DETECT_PATH = "detect";
	public static final String PORTAL_CHECK_PATH = "check";

	// digests and portal token keys
	public static final String SIGN_DIGEST = "MD5";
	/**
	 * Algorithm names of the kind CryptoUtils.hash hands to MessageDigest.getInstance; the three
	 * digest names are separate constants, so changing one leaves the others on MD5.
	 */
	public static final String TOKEN_DIGEST = "MD5";
	public static final String HASH_ALGORITHM = "MD5";
	public static final String TOKEN_KEY = "cgi-token";

	private Keys() {
	}
}
