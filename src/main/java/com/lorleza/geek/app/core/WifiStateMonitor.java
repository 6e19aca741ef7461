/*
 * Lazily created singleton that registers a receiver for Wi-Fi state changes and scan results, and
 * re-broadcasts both as intents limited to this app. State changes are also recorded through
 * DeviceInfo, and a reading that repeats the last state is dropped.
 */
package com.lorleza.geek.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.util.DeviceInfo;

public class WifiStateMonitor {

	private static volatile WifiStateMonitor instance = null;

	/**
	 * Field initializers run before this body, so wifiReceiver already exists and the null
	 * initializer does not undo wifiManager.
	 */
	private WifiStateMonitor() {
		Context context = AppContext.getInstance().context;
		// Without a context nothing is registered and wifiManager stays null.
		if (context != null) {
			this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// 注册BroadcastReceiver监听wifi开关
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				AppContext.getInstance().context.registerReceiver(wifiReceiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static WifiStateMonitor getInstance() {
		if (instance == null) {
			synchronized (WifiStateMonitor.class) {
				if (instance == null) {
					instance = new WifiStateMonitor();
				}
			}
		}
		return instance;
	}

	private WifiManager wifiManager = null;

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		// Starts at 0, so a first reading of 0 counts as unchanged.
		private int lastWifiState;

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				if (wifiManager != null) {
					// Reads the state from WifiManager at handling time, not from the intent.
					int wifiState = wifiManager.getWifiState();
					// Each new state broadcasts, so ENABLING followed by ENABLED sends the opened
					// intent twice.
					if (lastWifiState != wifiState) {
						lastWifiState = wifiState;
						switch (wifiState) {
						case WifiManager.WIFI_STATE_ENABLED:
						case WifiManager.WIFI_STATE_ENABLING:
							DeviceInfo.recordEvent(context, Constants.WIFI_ENABLED);
							// setPackage limits delivery to receivers in this app.
							context.sendBroadcast(new Intent(Constants.ACTION_WIFI_OPENED).setPackage(context.getPackageName()));
							break;
						case WifiManager.WIFI_STATE_DISABLED:
						case WifiManager.WIFI_STATE_DISABLING:
							DeviceInfo.recordEvent(context, Constants.WIFI_DISABLED);
							context.sendBroadcast(new Intent(Constants.ACTION_WIFI_CLOSED).setPackage(context.getPackageName()));
							break;
						}
					}
				}
			} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				context.sendBroadcast(new Intent(Constants.ACTION_SCAN_RESULT).setPackage(context.getPackageName()));
			}
		}
	};

}
