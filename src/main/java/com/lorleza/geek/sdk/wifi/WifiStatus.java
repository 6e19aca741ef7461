/*
 * Builds a one-line text summary of the device's Wi-Fi state and connection, followed by every
 * event counter stored in the DeviceInfo.EVENTS preferences. reset clears those counters so the
 * next summary counts from zero.
 */
package com.lorleza.geek.sdk.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.util.DeviceInfo;

import java.util.Map;

/**
 * The Wi-Fi status a feedback report carries: the device's Wi-Fi now and the Wi-Fi events counted
 * (DeviceInfo.recordEvent) since the last report.
 */
public final class WifiStatus {

    private WifiStatus() {
    }

    public static String getStatus() {
        Context context = AppContext.getInstance().context;
        if (context == null) {
            // Without a context there is nothing to read, so an empty string is returned rather
            // than a partial line.
            return "";
        }
        StringBuilder status = new StringBuilder();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            status.append("wifiState=").append(wifi.getWifiState());
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                // Gives, for example, wifiState=3 ssid="Cafe" rssi=-58, with the SSID in quotes as
                // WifiInfo reports it.
                status.append(" ssid=").append(info.getSSID()).append(" rssi=").append(info.getRssi());
            }
        }
        // Each stored counter is appended as " key=value" in the map's iteration order, which is
        // unspecified.
        for (Map.Entry<String, ?> event : context.getSharedPreferences(DeviceInfo.EVENTS, Context.MODE_PRIVATE).getAll().entrySet()) {
            status.append(' ').append(event.getKey()).append('=').append(event.getValue());
        }
        // The trailing newline lets successive statuses be concatenated one per line.
        return status.append('\n').toString();
    }

    /** Starts counting the events anew. */
    public static void reset() {
        Context context = AppContext.getInstance().context;
        if (context != null) {
            // apply clears the in-memory values at once and writes to disk in the background, so a
            // getStatus right after already sees no counters.
            context.getSharedPreferences(DeviceInfo.EVENTS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
