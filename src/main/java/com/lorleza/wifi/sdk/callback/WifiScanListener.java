/*
 * Receives scan progress from WifiScanListenerRegistry: a start signal, status codes, scan results
 * together with saved network configurations, and raw intents.
 */
package com.lorleza.wifi.sdk.callback;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.List;

public interface WifiScanListener {

    public void onStarted();

    public void onCodeChanged(int code);

    public void onScanResults(List<ScanResult> scanResults,
            List<WifiConfiguration> savedWifiConfigs);

    public void onIntentReceived(Intent intent);

}
