/*
 * Runnable started by ConnectManager.startWifiPoll that checks whether any SSID in the given list
 * has an available access point. It calls findAvailableAps and, in debug mode, logs each found
 * AP's SSID and BSSID. It sets FREE_WIFI to true when at least one is found. The listener always
 * receives an object, which is empty when nothing is found, so callers test for the key rather
 * than for a false value.
 */
package com.lorleza.geek.upload;

import android.content.Context;

import com.lorleza.geek.scene.ResourceIds;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.wlan.sdk.api.AccessPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询给定列表中是否存在可连接的免费WiFi，结果通过回调返回<br>
 * 
 */
final class FreeWifiTask implements Runnable {

	/**
	 * Raw list passed untouched to findAvailableAps.
	 */
	final List items;
	final ConnectManager manager;
	final WifiConnector.JsonResultListener listener;

	FreeWifiTask(ConnectManager connect, List items,
			WifiConnector.JsonResultListener listener) {
		super();
		this.manager = connect;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void run() {
		WifiConnector.getInstance();
		List items = this.items;
		WifiConnector.JsonResultListener listener = this.listener;
		JSONObject json = new JSONObject();

		final ArrayList<AccessPoint> aps = WifiConnector
				.findAvailableAps(items);// 可用列表
		// 1.可用列表
		if (aps != null && aps.size() > 0) {
			for (AccessPoint ap : aps) {
				if (ap != null && InitManager.getInstance().debugEnabled) {
					Context ctx = InitManager.getInstance().context;
					if (ctx != null) {
						String msg = ctx
								.getString(
										ResourceIds.Strings.geek_sdk_log_free_wifi_after_remove_black,
										ap.ssid, ap.bssid);
						Logger.log(msg);
					}
				}
			}

			// A JSONException is printed and swallowed; the listener still gets the object,
			// possibly without the key.
			try {
				json.put(ReportKeys.FREE_WIFI, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With no listener, the result is discarded.
		if (listener != null) {
			listener.onResult(json);
		}
	}

}
