/*
 * Turns each Wi-Fi scan delivered by ScanDispatcher into ShopSceneDetector state changes, holding
 * the detector's lock throughout. In state 810 it hands the detector the SSIDs that pass both the
 * blacklist and the database filter. In state 820 it ends the visit when the current SSID has
 * vanished; when another scene is detected instead, it switches to it, moves to 830 and uploads
 * that scene's access points. A screen-on receiver and cleanup both start new scans through
 * WifiController.
 */
package com.lorleza.geek.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;

import com.lorleza.geek.callback.ScanDispatcher;
import com.lorleza.geek.callback.ScanListener;
import com.lorleza.geek.callback.SessionDispatcher;
import com.lorleza.geek.model.LocationReport;

import java.util.List;

/**
 * 扫描结果驱动商铺场景检测：未在店内时(810)检查白名单内的SSID是否进店；在店内时(820)当前SSID消失即离店(103)，
 * 出现其他场景时查询新场景
 */
public final class WifiScanManager implements ScanListener {
    public static volatile WifiScanManager instance = null;
    /** Starts a scan when the screen comes on. */
    public BroadcastReceiver receiver;

    /**
     * Registration with ScanDispatcher happens even without a context, but the screen-on receiver
     * is set up only when InitManager already holds one.
     */
    private WifiScanManager() {
        ScanDispatcher.getInstance().register(this);
        Context context = InitManager.getInstance().context;
        if (context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    WifiController.getInstance().scheduleScan();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }

    public static WifiScanManager getInstance() {
        if (instance == null) {
            synchronized (WifiScanManager.class) {
                if (instance == null) {
                    instance = new WifiScanManager();
                }
            }
        }
        return instance;
    }

    /** Clears the detector's counters and starts a scan. */
    public static void cleanup() {
        ShopSceneDetector detector = ShopSceneDetector.getInstance();
        // Holding the detector's lock keeps a scan result from being processed halfway through the
        // reset.
        synchronized (detector) {
            detector.resetState();
            detector.resetCounters();
            detector.resetApCounters();
        }
        WifiController.getInstance().scheduleScan();
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        // A null list is ignored without even updating lastScanTime.
        if (results == null) {
            return;
        }
        ShopSceneDetector detector = ShopSceneDetector.getInstance();
        synchronized (detector) {
            // Stamped for every non-null scan, whatever the state.
            detector.lastScanTime = System.currentTimeMillis();
            if (detector.state == 810) {
                // Blacklisted access points are removed before the database filter, so an SSID
                // must pass both to be recorded.
                List<ScanResult> allowed = ShopSceneDetector.filterByDatabase(detector.filterBlacklistedAps(results));
                if (allowed != null && allowed.size() > 0) {
                    detector.recordNewSsids(allowed);
                }
            } else if (detector.state == 820) {
                // Leaving is checked first, so a scan that both loses the current SSID and shows a
                // new scene only ends the visit.
                if (ShopSceneDetector.isSsidMissing(detector.currentSsid, results)) {
                    leaveShop(detector);
                } else if (detector.detectShop(results)) {
                    ScanResult best = detector.selectBestAp(detector.ssidCounts);
                    // A null best access point leaves the current scene and the state untouched.
                    if (best != null) {
                        // Another scene: the old SSID waits in pendingSsid until the new one is
                        // answered.
                        detector.pendingSsid = detector.currentSsid;
                        detector.sceneChanged = true;
                        detector.currentSsid = WifiController.stripQuotes(best.SSID);
                        detector.createRecordFromState(detector.ssidStats.get(detector.currentSsid));
                        // Neither branch handles 830, so later scans only update lastScanTime
                        // until something else changes the state.
                        detector.state = 830;
                        detector.buildApListAndUpload(detector.getSsidScanResults(detector.currentSsid));
                    }
                }
            }
        }
    }

    private static void leaveShop(ShopSceneDetector detector) {
        // The open record is keyed by the current scene's sceneId. With no current scene, or no
        // record stored for it, the visit ends without a report.
        LocationReport record = detector.currentScene == null ? null
                : detector.sceneRecords.remove(detector.currentScene.sceneId);
        if (record != null) {
            ShopSceneDetector.setFinishTime(System.currentTimeMillis(), record);
            detector.finishReport(record);
        }
        // The scene just left is kept as previousScene before the per-visit fields are cleared and
        // the state returns to 810.
        detector.previousScene = detector.currentScene;
        detector.currentSsid = null;
        detector.pendingSsid = null;
        detector.sceneChanged = false;
        detector.state = 810;
        detector.resetState();
        SessionDispatcher.getInstance().notifyStart();
        // Listeners get the end event 103 last, after the detector is back in 810 and
        // SessionDispatcher has been notified.
        InitManager.getInstance().dispatch(103, null);
    }
}
