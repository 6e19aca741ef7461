package com.lorleza.geek.callback;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Receiver for Wi-Fi scan results, kept in ScanDispatcher's list.
 */
public interface ScanListener {

	/**
	 * 扫描结果
	 */
	void onScanResults(List<ScanResult> results);
}
