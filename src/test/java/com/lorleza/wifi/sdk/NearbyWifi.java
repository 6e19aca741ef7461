/*
 * Sets up the Robolectric WifiManager with Wi-Fi on and a fixed set of access points as its scan
 * results, optionally extended by the caller. setUp groups the varargs into rows of four and
 * appends them to the ACCESS_POINTS rows. It turns each row into a ScanResult and installs the
 * list on the shadow. Each call sets the scan results again from ACCESS_POINTS, so extras from an
 * earlier call are not carried over.
 */
package com.lorleza.wifi.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device's surroundings for the Wi-Fi screens: Wi-Fi on and a few access points in range. */
public final class NearbyWifi {

    /**
     * Row order matters: ConnectTest drops the first scan result by index, expecting it to be
     * Cafe-Guest. The fourth field must parse as an int, or setUp throws NumberFormatException.
     */
    public static final String[][] ACCESS_POINTS = {
            // SSID, BSSID, capabilities, level (dBm)
            {"Cafe-Guest", "00:11:22:33:44:01", "[ESS]", "-48"},
            {"HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", "-55"},
            {"Office-5G", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", "-67"},
            {"Library", "00:11:22:33:44:04", "[ESS]", "-79"},
    };

    /** Wi-Fi on, ACCESS_POINTS in range, plus any further {SSID, BSSID, capabilities, level}. */
    public static WifiManager setUp(String... more) {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        List<ScanResult> results = new ArrayList<>();
        // Copied into a new ArrayList because the list from Arrays.asList is fixed-size, and add
        // on it would throw UnsupportedOperationException.
        List<String[]> aps = new ArrayList<>(java.util.Arrays.asList(ACCESS_POINTS));
        // Takes only complete groups of four: 4 strings give one extra AP, and 6 strings also give
        // one, with the last two ignored.
        for (int i = 0; i + 3 < more.length; i += 4) {
            aps.add(new String[]{more[i], more[i + 1], more[i + 2], more[i + 3]});
        }
        for (String[] ap : aps) {
            ScanResult result = new ScanResult();
            result.SSID = ap[0];
            result.BSSID = ap[1];
            result.capabilities = ap[2];
            result.level = Integer.parseInt(ap[3]);
            // Every result gets the same frequency, 2437, whatever its row.
            result.frequency = 2437;
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
        return wifiManager;
    }
}
