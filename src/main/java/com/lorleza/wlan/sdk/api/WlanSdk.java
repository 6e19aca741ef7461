package com.lorleza.wlan.sdk.api;

import org.json.JSONObject;

/**
 * The SDK's start as the background SDK calls it: the same start as SdkApi.start.
 */
public final class WlanSdk {

	/** The start roles under the name the background SDK uses. */
	public static final class Mode {
		public static final SdkApi.RoleType TimePlan = SdkApi.RoleType.TimePlan;

		private Mode() {
		}
	}

	private WlanSdk() {
	}

	public static void init(JSONObject params, SdkApi.AuthCallback callback) {
		SdkApi.start(params, callback);
	}
}
