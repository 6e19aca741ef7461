package com.lorleza.wlan.sdk.engine;

import com.lorleza.wlan.sdk.api.AccessPoint;
import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The SDK's engine: start, login, access point query and the network check.
 */
public class DeviceInfo {

	private static volatile DeviceInfo instance;

	public static DeviceInfo getInstance() {
		if (instance == null) {
			synchronized (DeviceInfo.class) {
				if (instance == null) {
					instance = new DeviceInfo();
				}
			}
		}
		return instance;
	}

	private DeviceInfo() {
	}

	public void start(JSONObject params, SdkApi.AuthCallback callback) {
		// the engine comes with the rest of the SDK
		if (callback != null) {
			callback.onLoginResult(LoginResult.Failed);
		}
	}

	public LoginResult login(JSONObject params) {
		return LoginResult.Failed;
	}

	public ArrayList<AccessPoint> queryAccessPoints(JSONObject params) {
		return null;
	}

	public boolean isNetworkAvailable() {
		return false;
	}
}
