package com.lorleza.geek.config;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lorleza.geek.upload.AuthChecker;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.lib.util.PreferenceStore;

/**
 * Process-wide static settings. Until loadConfig runs, the int fields are 0 and the host strings
 * are null.
 */
public final class SdkConfig {
    public static int cellRssiFairThreshold;
    public static int cellRssiGoodThreshold;
    public static int cellRssiStrongThreshold;

    public static String serverHost;

    public static String fallbackHost;
    public static String cdnHost;

    public static String logHost;

    public static String verifyHost;

    public static String pingHost;
    public static int wifiScanInterval;
    public static int cellScanInterval;
    public static int locationInterval;
    public static int speedTestInterval;
    public static int rssiWeakThreshold;
    public static int rssiFairThreshold;
    public static int rssiGoodThreshold;
    public static int rssiStrongThreshold;
    public static int rssiExcellentThreshold;

    /**
     * Host that replaces serverHost when resetServerHost() is called; ignored while empty.
     */
    public static String overrideHost = "";

    /**
     * Loads the intervals, hosts and RSSI thresholds from the preference store,
     * falling back to the defaults for missing entries.
     */
    public static void loadConfig(Context context) {
        // A stored value wins. Otherwise each interval reads as -1, meaning it was never set.
        wifiScanInterval = PreferenceStore.getInt2(context, ReportKeys.WIFI_SCAN_INTERVAL_KEY, -1);
        cellScanInterval = PreferenceStore.getInt2(context, ReportKeys.CELL_SCAN_INTERVAL_KEY, -1);
        locationInterval = PreferenceStore.getInt2(context, ReportKeys.LOCATION_INTERVAL_KEY, -1);
        speedTestInterval = PreferenceStore.getInt2(context, ReportKeys.SPEED_TEST_INTERVAL_KEY, -1);

        serverHost = PreferenceStore.getString2(context, ReportKeys.SERVER_HOST_KEY, ReportKeys.DEFAULT_SERVER_HOST);
        fallbackHost = PreferenceStore.getString2(context, ReportKeys.FALLBACK_HOST_KEY, ReportKeys.DEFAULT_FALLBACK_HOST);

        // Thresholds are in dBm. Each key missing from the store takes the default shown on its
        // line.
        rssiWeakThreshold = PreferenceStore.getInt2(context, ReportKeys.RSSI_WEAK_THRESHOLD_KEY, -60);
        rssiFairThreshold = PreferenceStore.getInt2(context, ReportKeys.RSSI_FAIR_THRESHOLD_KEY, -70);
        rssiGoodThreshold = PreferenceStore.getInt2(context, ReportKeys.RSSI_GOOD_THRESHOLD_KEY, -70);
        rssiStrongThreshold = PreferenceStore.getInt2(context, ReportKeys.RSSI_STRONG_THRESHOLD_KEY, -75);
        rssiExcellentThreshold = PreferenceStore.getInt2(context, ReportKeys.RSSI_EXCELLENT_THRESHOLD_KEY, -65);
        cellRssiFairThreshold = PreferenceStore.getInt2(context, ReportKeys.CELL_RSSI_FAIR_THRESHOLD_KEY, -70);
        cellRssiGoodThreshold = PreferenceStore.getInt2(context, ReportKeys.CELL_RSSI_GOOD_THRESHOLD_KEY, -70);
        cellRssiStrongThreshold = PreferenceStore.getInt2(context, ReportKeys.CELL_RSSI_STRONG_THRESHOLD_KEY, -55);

        // The login URL is the host that a passed recheck returns to. resetServerHost's failover
        // leaves it, so the SDK can come back from the override host.
        AuthChecker.getInstance().loginUrl = serverHost;
    }

    /**
     * Updates one of the interval settings in memory and persists it on the
     * background handler, if one is available.
     *
     * @param context  Application context for PreferenceStore write
     * @param key      ReportKeys constant identifying the setting
     * @param value    New integer value
     */
    public static void updateIntSetting(final Context context, final String key, final int value) {
        // A key matching none of these leaves memory unchanged but is still persisted below.
        if (ReportKeys.WIFI_SCAN_INTERVAL_KEY.equals(key)) {
            wifiScanInterval = value;
        } else if (ReportKeys.CELL_SCAN_INTERVAL_KEY.equals(key)) {
            cellScanInterval = value;
        } else if (ReportKeys.LOCATION_INTERVAL_KEY.equals(key)) {
            locationInterval = value;
        } else if (ReportKeys.SPEED_TEST_INTERVAL_KEY.equals(key)) {
            speedTestInterval = value;
        }
        // With no handler, the new value exists only in memory and the next loadConfig restores
        // the stored one.
        if (InitManager.getInstance().getFourthHandler() != null) {
            Handler fourthHandler = InitManager.getInstance().getFourthHandler();
            // The write runs on the handler's thread, so callers see the in-memory value before it
            // reaches the store.
            fourthHandler.post(new Runnable() {
                @Override
                public final void run() {
                    PreferenceStore.putInt(context, key, value);
                }
            });
        }
    }

    /**
     * Updates one of the RSSI threshold settings in memory and persists it on the
     * background handler, if one is available.
     *
     * @param context  Application context for PreferenceStore write
     * @param key      One of the RSSI_*_THRESHOLD_KEY or CELL_RSSI_*_THRESHOLD_KEY constants
     * @param value    New threshold in dBm; values of 0 are silently ignored
     */
    public static void updateThresholdSetting(final Context context, final String key, final int value) {
        // A value of 0 is treated as absent: neither memory nor the store changes.
        if (value != 0) {
            if (ReportKeys.RSSI_WEAK_THRESHOLD_KEY.equals(key)) {
                rssiWeakThreshold = value;
            } else if (ReportKeys.RSSI_FAIR_THRESHOLD_KEY.equals(key)) {
                rssiFairThreshold = value;
            } else if (ReportKeys.RSSI_GOOD_THRESHOLD_KEY.equals(key)) {
                rssiGoodThreshold = value;
            } else if (ReportKeys.RSSI_STRONG_THRESHOLD_KEY.equals(key)) {
                rssiStrongThreshold = value;
            } else if (ReportKeys.RSSI_EXCELLENT_THRESHOLD_KEY.equals(key)) {
                rssiExcellentThreshold = value;
            } else if (ReportKeys.CELL_RSSI_FAIR_THRESHOLD_KEY.equals(key)) {
                cellRssiFairThreshold = value;
            } else if (ReportKeys.CELL_RSSI_GOOD_THRESHOLD_KEY.equals(key)) {
                cellRssiGoodThreshold = value;
            } else if (ReportKeys.CELL_RSSI_STRONG_THRESHOLD_KEY.equals(key)) {
                cellRssiStrongThreshold = value;
            }
            // The same persistence rule as updateIntSetting applies, including for unrecognised
            // keys.
            if (InitManager.getInstance().getFourthHandler() != null) {
                Handler fourthHandler = InitManager.getInstance().getFourthHandler();
                fourthHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        PreferenceStore.putInt(context, key, value);
                    }
                });
            }
        }
    }

    /**
     * Replaces serverHost with overrideHost when an override is set.
     */
    public static void resetServerHost() {
        // A null or empty override leaves serverHost as it is.
        if (!TextUtils.isEmpty(overrideHost)) {
            serverHost = overrideHost;
        }
    }

    /**
     * Updates the server or fallback host in memory and persists it on the
     * background handler, if one is available. Empty values are ignored.
     *
     * @param context  Application context for PreferenceStore write
     * @param key      ReportKeys constant identifying the setting
     * @param value    New string value (hostname or URL)
     */
    public static void updateStringSetting(final Context context, final String key, final String value) {
        // Null or empty values are rejected, so a blank host never replaces a stored one.
        if (!TextUtils.isEmpty(value)) {
            if (ReportKeys.SERVER_HOST_KEY.equals(key)) {
                serverHost = value;
                // The login URL is kept in step with the new server host.
                AuthChecker.getInstance().loginUrl = serverHost;
            } else if (ReportKeys.FALLBACK_HOST_KEY.equals(key)) {
                fallbackHost = value;
            }
            // Any other key is still written to the store, though no field changes.
            if (InitManager.getInstance().getFourthHandler() != null) {
                Handler fourthHandler = InitManager.getInstance().getFourthHandler();
                fourthHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        PreferenceStore.putString(context, key, value);
                    }
                });
            }
        }
    }
}
