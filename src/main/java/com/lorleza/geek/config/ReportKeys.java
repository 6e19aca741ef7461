/*
 * Only constants, grouped by use: result JSON keys, request URLs and detection paths, log file
 * paths and upload headers, Wi-Fi SDK init parameters, manifest and asset lookups, and preference
 * names. Aliases point at one constant, so changing the base value changes every name that shares
 * it.
 */
package com.lorleza.geek.config;

/**
 * Keys, paths and markers of the scene SDK. Names that must agree are written as one value: the
 * status key is read under several names, and each preference key that a config value is stored
 * under is the key SdkConfig keeps the same setting under.
 */
public final class ReportKeys {
    // JSON keys of the results handed to the listener
    public static final String result = "result";
    /**
     * CODE, KEY_STATUS and RESULT_CODE are all "result", so reading a status or a code under any
     * of these names reads the same field.
     */
    public static final String CODE = result;
    public static final String KEY_STATUS = result;
    public static final String RESULT_CODE = result;
    public static final String AP_LIST = "data";
    public static final String FREE_WIFI = "freeWifi";
    /**
     * PENDING_FLAG reads the same freeWifi field as FREE_WIFI.
     */
    public static final String PENDING_FLAG = FREE_WIFI;
    public static final String AP_MAC = "mac";
    public static final String AP_SSID = "ssid";
    public static final String AP_RSSI = "rssi";

    // Hosts and URLs: a host is unknown here, so URLs carry the scheme and path only
    public static final String URL_SCHEME = "http://";
    public static final String SCHEME = "://";
    public static final String HOST_TOKEN = "{host}";
    public static final String HOST_VALUE = "";
    /**
     * Each URL is URL_SCHEME, then HOST_VALUE, then its path. Changing HOST_VALUE therefore moves
     * the server, ping and log-upload URLs together.
     */
    public static final String DEFAULT_SERVER_HOST = URL_SCHEME + HOST_VALUE;
    public static final String DEFAULT_FALLBACK_HOST = "/geek/config";
    public static final String CONNECTIVITY_URL = URL_SCHEME + HOST_VALUE + "/geek/ping";
    public static final String SUCCESS = "success";
    public static final String SUCCESS_MARKER = SUCCESS;
    public static final String PRIMARY_HOST = HOST_VALUE;
    /**
     * The two detection endpoints share HOST_VALUE and differ only in path: /geek/detect/1 and
     * /geek/detect/2.
     */
    public static final String PRIMARY_PATH = "/geek/detect/1";
    public static final String SECONDARY_HOST = HOST_VALUE;
    public static final String SECONDARY_PATH = "/geek/detect/2";
    /** Decoded at run time; the page of an open network holds one of them. */
    public static final byte[][] NETWORK_OK_MARKERS = {{-69, -77, -72, -69, -77, -72, -36}};
    public static final String SSL_PROTOCOL = "TLS";
    public static final String SEPARATOR = "_";

    // Log files (below the external storage directory) and their upload
    public static final String ENVIRONMENT = "development";
    public static final String PRODUCTION_ENVIRONMENT = "production";
    public static final String LOG_DIR = "/geek/log";
    public static final String LOG_ZIP_DIR = "/geek/zip";
    /**
     * logFileSuffix and zipDirSuffix are the same directories as LOG_DIR and LOG_ZIP_DIR. The log
     * files below sit in LOG_DIR; for example, APP_LOG_FILE is /geek/log/app.log.
     */
    public static final String logFileSuffix = LOG_DIR;
    public static final String zipDirSuffix = LOG_ZIP_DIR;
    public static final String APP_LOG_FILE = LOG_DIR + "/app.log";
    public static final String CRASH_LOG_FILE = LOG_DIR + "/crash.log";
    /**
     * firstReportKey and secondReportKey are file paths as well: /geek/log/feedback.log and
     * /geek/log/status.log.
     */
    public static final String firstReportKey = LOG_DIR + "/feedback.log";
    public static final String secondReportKey = LOG_DIR + "/status.log";
    public static final String LOG_UPLOAD_URL = URL_SCHEME + HOST_VALUE + "/geek/log/upload";
    public static final String UPLOAD_HEADER_NAME = "X-Log-Source";
    public static final String UPLOAD_HEADER_VALUE = "geek-sdk";
    public static final String UPLOAD_MEDIA_TYPE = "application/zip";
    /**
     * "code" is the field that ConfigJsonCodec and DeviceJsonCodec read a reply's result code
     * from.
     */
    public static final String KEY_RESULT_CODE = "code";

    // Wi-Fi login SDK parameters
    public static final String initContextKey = "Context";
    public static final String initModeKey = "Role";
    public static final String initListenerKey = "Callback";
    public static final String initExtraKey = "Extra";
    public static final String initChannelKey = "Channel";
    /**
     * initAppKeyKey and KEY_SCAN_RESULTS take their values from the Wi-Fi login SDK's own
     * constants, so they carry whatever keys that SDK defines.
     */
    public static final String initAppKeyKey = com.lorleza.wlan.sdk.constants.Keys.KEY_APP_KEY;
    public static final String initRemarkKey = "Remark";
    /**
     * "appKey" is also the field name DeviceJsonCodec sends the app key under.
     */
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_USE_BSSID = "useBssid";
    public static final String KEY_BSSID = "bssid";
    public static final String KEY_AP_TYPE = "apType";
    public static final String KEY_LIFETIME = "lifetime";
    public static final String KEY_SCAN_RESULTS = com.lorleza.wlan.sdk.constants.Keys.KEY_SCAN_LIST;

    // Manifest meta-data, asset and signature lookup
    public static final String appKeyMeta = "GEEK_APP_KEY";
    public static final String localConfigFile = "geek_config.json";
    public static final String signHashKey = "geek_sign";
    public static final String signValuePref = "geek_report_id";
    /**
     * REPORT_ID and signValuePref name the same preference.
     */
    public static final String REPORT_ID = signValuePref;

    // Settings: SdkConfig's keys, and the names the config values are stored under
    public static final String SERVER_HOST_KEY = "geek_server_host";
    public static final String FALLBACK_HOST_KEY = "geek_fallback_host";
    /**
     * serverHostPref is SERVER_HOST_KEY and screenSizePref is FALLBACK_HOST_KEY, so each pair
     * names one preference entry.
     */
    public static final String serverHostPref = SERVER_HOST_KEY;
    public static final String screenSizePref = FALLBACK_HOST_KEY;
    public static final String WIFI_SCAN_INTERVAL_KEY = "geek_wifi_scan_interval";
    public static final String CELL_SCAN_INTERVAL_KEY = "geek_cell_scan_interval";
    public static final String LOCATION_INTERVAL_KEY = "geek_location_interval";
    public static final String SPEED_TEST_INTERVAL_KEY = "geek_speed_test_interval";
    /**
     * In order, the four interval keys are also the names that wifiEnabled, gpsEnabled, rootFlag
     * and packageName are stored under.
     */
    public static final String wifiEnabledPref = WIFI_SCAN_INTERVAL_KEY;
    public static final String gpsEnabledPref = CELL_SCAN_INTERVAL_KEY;
    public static final String rootFlagPref = LOCATION_INTERVAL_KEY;
    public static final String packageNamePref = SPEED_TEST_INTERVAL_KEY;
    public static final String RSSI_WEAK_THRESHOLD_KEY = "geek_rssi_weak";
    public static final String RSSI_FAIR_THRESHOLD_KEY = "geek_rssi_fair";
    public static final String RSSI_GOOD_THRESHOLD_KEY = "geek_rssi_good";
    public static final String RSSI_STRONG_THRESHOLD_KEY = "geek_rssi_strong";
    public static final String RSSI_EXCELLENT_THRESHOLD_KEY = "geek_rssi_excellent";
    public static final String CELL_RSSI_FAIR_THRESHOLD_KEY = "geek_cell_rssi_fair";
    public static final String CELL_RSSI_GOOD_THRESHOLD_KEY = "geek_cell_rssi_good";
    public static final String CELL_RSSI_STRONG_THRESHOLD_KEY = "geek_cell_rssi_strong";
    /**
     * In order, the eight threshold keys likewise name the entries for bootTime, diskFree,
     * memFree, cpuAbi, locale, density, resolution and uuid. Renaming a threshold key renames that
     * entry too.
     */
    public static final String bootTimePref = RSSI_WEAK_THRESHOLD_KEY;
    public static final String diskFreePref = RSSI_FAIR_THRESHOLD_KEY;
    public static final String memFreePref = RSSI_GOOD_THRESHOLD_KEY;
    public static final String cpuAbiPref = RSSI_STRONG_THRESHOLD_KEY;
    public static final String localePref = RSSI_EXCELLENT_THRESHOLD_KEY;
    public static final String densityPref = CELL_RSSI_FAIR_THRESHOLD_KEY;
    public static final String resolutionPref = CELL_RSSI_GOOD_THRESHOLD_KEY;
    public static final String uuidPref = CELL_RSSI_STRONG_THRESHOLD_KEY;
}
