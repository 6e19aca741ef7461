/*
 * Adapts the SDK to the WifiPlugin interface. Simple queries go straight to static converters and
 * singletons, while the three methods that do work hand off to other threads. handleWithCallback
 * stores the host's callback and installs forwarder as ScanManager's callback, so scanner events
 * reach the host through onResult. handleConfig and reportData post tasks to DeviceInfo handlers,
 * starting its handler threads first when fewer than three exist, and report each result through a
 * callback bound to ScanManager.
 */
package com.lorleza.wlan.sdk.facade;

import android.content.Context;

import com.lorleza.wifi.sdk.pluginapi.WifiPlugin;
import com.lorleza.wifi.sdk.pluginapi.WifiPluginCallback;
import com.lorleza.wlan.sdk.api.EventCallback;
import com.lorleza.wlan.sdk.api.JsonConverter;
import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.device.ConfigTask;
import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.device.ReportDataTask;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.scanner.LogoutResultCallback;
import com.lorleza.wlan.sdk.scanner.LoginStatusCallback;
import com.lorleza.wlan.sdk.scanner.ScanManager;
import com.lorleza.wlan.sdk.scanner.StartResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiSdkFacade implements WifiPlugin {
	private WifiPluginCallback callback;
	/**
	 * Reads callback on each event instead of capturing it, so events arriving before
	 * handleWithCallback supplies one are dropped, and a later replacement takes effect at once.
	 */
	private EventCallback forwarder = new EventCallback() {
		@Override
		public final void onEvent(int event, JSONObject data) {
			if (WifiSdkFacade.this.callback != null) {
				WifiSdkFacade.this.callback.onResult(event, data);
			}
		}
	};

	@Override
	public final int getEncryptionType(final String capabilities) {
		return JsonConverter.parseEncryptionType(capabilities);
	}

	@Override
	public final boolean isEnabled() {
		// Returns true exactly when LoginManager reports the internet as not reachable.
		return !LoginManager.getInstance().isInternetReachable();
	}

	@Override
	public final JSONArray getNetworkList(final JSONObject params) {
		return JsonConverter.toNetworkList(params);
	}

	@Override
	public final JSONArray getScanResults(final JSONObject params) {
		return JsonConverter.toScanResults(params);
	}

	@Override
	public final void handleWithCallback(final JSONObject request, final WifiPluginCallback cb) {
		if (cb != null) {
			// A null cb keeps the previously stored callback rather than clearing it.
			callback = cb;
		}
		if (request != null) {
			try {
				// Stamps the request with the same string getVersion returns; a put failure is
				// only logged and the start still goes ahead.
				request.put("Version", "41.27.5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		EventCallback listener = forwarder;
		try {
			ScanManager sm = ScanManager.getInstance();
			if (listener != null) {
				sm.callback = listener;
			}
			JSONObject params = request;
			if (params != null) {
				// A missing "Context" entry sets appContext to null; a non-Context value throws
				// ClassCastException, which the outer catch logs, so SdkApi.start is skipped.
				ScanManager.appContext = (Context) params.opt("Context");
				try {
					// Defaults are filled in only when the caller left these keys absent, so an
					// explicit Role or Callback is kept.
					if (params.opt("Role") == null) {
						params.put("Role", SdkApi.RoleType.TimePlan);
					}
					if (params.opt("Callback") == null) {
						params.put("Callback", sm.statusListener);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// Runs even for a null request; StartResultCallback reports the outcome as event 101
			// and starts scanning on success.
			SdkApi.start(params, new StartResultCallback(sm));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public final String getDeviceId3(final Context context) {
		if (context == null) {
			return null;
		}
		return JsonUtils.getDeviceId(context);
	}

	@Override
	public final String getVersion() {
		return "41.27.5";
	}

	@Override
	public final void handleConfig(final JSONObject params) {
		try {
			ScanManager mgr = ScanManager.getInstance();
			LoginStatusCallback cb = new LoginStatusCallback(mgr);
			DeviceInfo deviceInfo = DeviceInfo.getInstance();
			try {
				// Handler threads are created lazily: with fewer than three, startHandlerThreads
				// runs before anything is posted.
				if (DeviceInfo.handlerThreads.size() < 3) {
					DeviceInfo.startHandlerThreads();
				}
				if (DeviceInfo.getConfigHandler() != null) {
					// When the config handler is null the request is dropped without notice;
					// otherwise the result comes back through LoginStatusCallback, which on
					// success also queues a connectivity check.
					DeviceInfo.getConfigHandler().post(new ConfigTask(deviceInfo, params, cb));
				}
			} catch (Throwable ignored) {
				// scheduling failures are ignored
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void reportData(final JSONObject params) {
		try {
			ScanManager mgr = ScanManager.getInstance();
			LogoutResultCallback cb = new LogoutResultCallback(mgr);
			DeviceInfo deviceInfo = DeviceInfo.getInstance();
			try {
				if (DeviceInfo.handlerThreads.size() < 3) {
					DeviceInfo.startHandlerThreads();
				}
				if (DeviceInfo.getConfigHandler() != null) {
					// Pending config work is discarded first, so a report replaces any config task
					// that has not run yet.
					DeviceInfo.getConfigHandler().removeCallbacksAndMessages(null);
				}
				if (DeviceInfo.getReportHandler() != null) {
					// The result reaches the host as event 103 through LogoutResultCallback.
					DeviceInfo.getReportHandler().post(new ReportDataTask(deviceInfo, params, cb));
				}
			} catch (Throwable ignored) {
				// scheduling failures are ignored
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
