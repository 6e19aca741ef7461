package com.lorleza.geek.model;

import android.net.wifi.ScanResult;

import java.util.LinkedList;

/**
 * What ShopSceneDetector tracks of one SSID over successive scans.
 */
public class ScanState {
    public ScanResult lastResult;
    public LinkedList<ScanResult> results = new LinkedList<ScanResult>();
    public long startTime;
    public long lastScanTime;
    public boolean scanning;
    public int errorCount;
    public int scanCount;
    public int level;
    public int state;
}
