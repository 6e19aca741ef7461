package com.lorleza.wlan.sdk.device;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorleza.wlan.sdk.engine.DeviceInfo;

import java.util.List;

/**
 * The device's Wi-Fi facts as the portals and the scanner read them.
 */
public final class DeviceInfo2 {
	private static final DeviceInfo2 instance = new DeviceInfo2();

	/** MAC of the gateway, "" until known. */
	public String gatewayMac = "";

	private DeviceInfo2() {
	}

	public static DeviceInfo2 getInstance() {
		return instance;
	}

	/**
	 * Null when no context has been given yet; each caller here turns that into null, "" or 0
	 * instead of failing.
	 */
	static WifiManager wifiManager(Context context) {
		return context == null ? null
				: (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static WifiInfo connection() {
		WifiManager manager = wifiManager(DeviceInfo.getInstance().getContext());
		return manager == null ? null : manager.getConnectionInfo();
	}

	/** True while the SDK is started. */
	public boolean isRunning() {
		return DeviceInfo.getInstance().isRunning();
	}

	public List<ScanResult> getScanResults() {
		WifiManager manager = wifiManager(DeviceInfo.getInstance().getContext());
		return manager == null ? null : manager.getScanResults();
	}

	public DhcpInfo getDhcpInfo(Context context) {
		WifiManager manager = wifiManager(context);
		return manager == null ? null : manager.getDhcpInfo();
	}

	/** 0 open, 1 WEP, 2 PSK, 3 EAP. */
	public int toSecurityCode(String capabilities) {
		// Upper-cased so matching ignores case, and the check order decides mixed entries:
		// "[WPA-PSK-CCMP][WEP]" gives 1, "[WPA2-PSK][WPA2-EAP]" gives 2. DeviceInfo passes
		// String.valueOf(capabilities), so a missing value arrives as "null" and gives 0.
		String caps = capabilities.toUpperCase();
		if (caps.contains("WEP")) {
			return 1;
		} else if (caps.contains("PSK")) {
			return 2;
		} else if (caps.contains("EAP")) {
			return 3;
		}
		return 0;
	}

	/** The joined network's SSID without quotes, or "". */
	public String getSsid() {
		WifiInfo info = connection();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// The length check keeps a lone quote character, of length 1, from passing both tests and
		// making substring(1, 0) throw; a quoted "Cafe" comes back as Cafe.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getBssid() {
		WifiInfo info = connection();
		return info == null || info.getBSSID() == null ? "" : info.getBSSID();
	}

	public String getNetworkName() {
		return getSsid();
	}

	/** The carrier network's identifiers: its SSID and the saved network's id. */
	public String getDomainId() {
		return getSsid();
	}

	public String getWlanId() {
		WifiInfo info = connection();
		return info == null ? "" : String.valueOf(info.getNetworkId());
	}

	public String getMacAddress() {
		WifiInfo info = connection();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public String getMac() {
		return getMacAddress();
	}

	public String getIpAddress() {
		WifiInfo info = connection();
		return toIp(info == null ? 0 : info.getIpAddress());
	}

	public String getGatewayIp() {
		DhcpInfo dhcp = getDhcpInfo(DeviceInfo.getInstance().getContext());
		return toIp(dhcp == null ? 0 : dhcp.gateway);
	}

	public String getDeviceId() {
		return DeviceInfo.getDeviceId();
	}

	public String getDeviceType() {
		return Build.MODEL;
	}

	static String toIp(int address) {
		return (address & 0xFF) + "." + (address >> 8 & 0xFF) + "." + (address >> 16 & 0xFF) + "."
				+ (address >> 24 & 0xFF);
	}
}
