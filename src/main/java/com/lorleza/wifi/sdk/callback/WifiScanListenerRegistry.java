/*
 * Lazily created singleton that keeps WifiScanListener objects, one per concrete class name, and
 * fans each scan event out to them. Unlike the other registries its list is private, so callers go
 * through register, unregister and the four dispatch methods. Each dispatch copies the list, then
 * calls every non-null listener in registration order on the caller's thread.
 */
package com.lorleza.wifi.sdk.callback;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WifiScanListenerRegistry {

    private static volatile WifiScanListenerRegistry instance;
    private List<WifiScanListener> listeners = new ArrayList<WifiScanListener>();

    public static WifiScanListenerRegistry getInstance() {

        if (instance == null) {
            synchronized (WifiScanListenerRegistry.class) {
                if (instance == null) {
                    instance = new WifiScanListenerRegistry();
                }
            }
        }
        return instance;
    }

    private WifiScanListenerRegistry() {

    }

    /**
     * Registering null adds a null entry, because unregister ignores null; the dispatch loops skip
     * such entries.
     */
    public final void register(WifiScanListener stateListener) {

        unregister(stateListener);
        listeners.add(stateListener);
    }

    /**
     * A listener of the same class matches even if it is a different instance; only the first
     * match is removed.
     */
    public final void unregister(WifiScanListener stateListener) {
        if (stateListener != null) {
            for (int i = 0; i < listeners.size(); i++) {
                WifiScanListener l = listeners.get(i);
                if (l != null && l.getClass().getName().equals(stateListener.getClass().getName())) {
                    listeners.remove(l);
                    break;
                }
            }
        }
        return;
    }

    public final void dispatchScanResults(List<ScanResult> scanResults,
            List<WifiConfiguration> savedWifiConfigs) {
        WifiScanListener l = null;
        // a copy, as a listener may unregister itself from its callback
        List<WifiScanListener> current = new ArrayList<WifiScanListener>(listeners);
        for (int i = 0, len = current.size(); i < len; i++) {
            l = current.get(i);
            if (l != null) {
                l.onScanResults(scanResults, savedWifiConfigs);
            }
        }
    }

    /**
     * Copies the list first, like dispatchScanResults, and hands the same intent object to each
     * listener.
     */
    public final void dispatchIntent(Intent intent) {
        WifiScanListener l = null;
        List<WifiScanListener> current = new ArrayList<WifiScanListener>(listeners);
        for (int i = 0, len = current.size(); i < len; i++) {
            l = current.get(i);
            if (l != null) {
                l.onIntentReceived(intent);
            }
        }
    }

    /**
     * Listeners registered while this loop runs are not called until the next dispatch, since they
     * only reach the original list.
     */
    public final void dispatchStarted() {
        WifiScanListener l = null;
        List<WifiScanListener> current = new ArrayList<WifiScanListener>(listeners);
        for (int i = 0, len = current.size(); i < len; i++) {
            l = current.get(i);
            if (l != null) {
                l.onStarted();
            }
        }
    }

    public final void dispatchCode(int code) {
        WifiScanListener l = null;
        List<WifiScanListener> current = new ArrayList<WifiScanListener>(listeners);
        for (int i = 0, len = current.size(); i < len; i++) {
            l = current.get(i);
            if (l != null) {
                l.onCodeChanged(code);
            }
        }
    }

}
