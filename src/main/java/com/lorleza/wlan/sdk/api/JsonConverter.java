package com.lorleza.wlan.sdk.api;

import com.lorleza.wlan.sdk.scanner.ScanManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plugin's JSON answers: access point lists of a scan and the encryption type of an AP.
 */
public final class JsonConverter {

	private JsonConverter() {
	}

	/** 0 open, 1 WEP, 2 PSK, 3 EAP. */
	public static int parseEncryptionType(String capabilities) {
		return ScanManager.parseSecurityType(capabilities);
	}

	/** The sorted access point list of the request's scan (see ScanManager.buildResultJson). */
	public static JSONArray toNetworkList(JSONObject params) {
		return ScanManager.getInstance().buildResultJson(params);
	}

	public static JSONArray toScanResults(JSONObject params) {
		return ScanManager.getInstance().buildResultJson(params);
	}
}
