package com.lorleza.wlan.sdk.api;

import org.json.JSONObject;

/**
 * Receives the SDK's numbered events (101–109) with their data.
 */
public interface EventCallback {
	void onEvent(int event, JSONObject data);
}
