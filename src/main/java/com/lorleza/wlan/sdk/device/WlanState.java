package com.lorleza.wlan.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.lorleza.wlan.sdk.engine.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The Wi-Fi link as the SDK's server hears of it, and what the server last said about it.
 */
public final class WlanState {
	private static final WlanState instance = new WlanState();

	/** The report settings the server gave. */
	public JSONObject reportConfig = new JSONObject();
	/** The access point data of the last query. */
	public ArrayList<JSONObject> queriedAps = new ArrayList<JSONObject>();

	private WlanState() {
	}

	public static WlanState getInstance() {
		return instance;
	}

	private static WifiManager wifi() {
		return DeviceInfo2.wifiManager(DeviceInfo.getInstance().getContext());
	}

	public boolean isWifiEnabled() {
		WifiManager manager = wifi();
		return manager != null && manager.isWifiEnabled();
	}

	public boolean isConnected() {
		Context context = DeviceInfo.getInstance().getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public String getSsid() {
		return DeviceInfo2.getInstance().getSsid();
	}

	public String getBssid() {
		return DeviceInfo2.getInstance().getBssid();
	}

	/** The joined access point's capabilities from the last scan, or "". */
	public String getCapabilities() {
		String bssid = getBssid();
		List<ScanResult> results = DeviceInfo2.getInstance().getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (result != null && bssid.equalsIgnoreCase(result.BSSID)) {
					return result.capabilities;
				}
			}
		}
		return "";
	}

	/** The active network's type (ConnectivityManager.TYPE_*), -1 for none. */
	public int getNetworkType() {
		Context context = DeviceInfo.getInstance().getContext();
		if (context == null) {
			return -1;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
