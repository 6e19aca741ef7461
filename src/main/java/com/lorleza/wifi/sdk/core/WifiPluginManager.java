/*
 * Holds one process-wide WifiPlugin in a static field and forwards each SDK request to it,
 * returning fixed fallbacks (-111, null, false or the default version) while no plugin is set.
 * loadPluginClass creates the plugin by reflection once SdkManager has a context; if that fails,
 * it notifies listeners and falls back to DefaultWifiPlugin. The singleton constructor triggers
 * the first load. Two retry runnables posted on SdkManager's main handler poll connectivity: once
 * connected they ask the presenter to check the current plugin version, and otherwise they notify
 * listeners and repost themselves until cancelReload removes them.
 */
package com.lorleza.wifi.sdk.core;

import android.content.Context;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.callback.ListenerRegistry;
import com.lorleza.wifi.sdk.pluginapi.DefaultWifiPlugin;
import com.lorleza.wifi.sdk.pluginapi.WifiPlugin;
import com.lorleza.wifi.sdk.pluginapi.WifiPluginCallback;
import com.lorleza.wifi.sdk.presenter.PluginContract.PluginPresenter;
import com.lorleza.wifi.sdk.presenter.PluginPresenterImpl;
import com.lorleza.wifi.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiPluginManager {

	/**
	 * Reached only through getInstance() from the retry runnables, which hand it the current
	 * plugin version to check.
	 */
	private PluginPresenter presenter = new PluginPresenterImpl();

	/**
	 * Because of this call, the first getInstance() also loads the plugin, unless SdkManager has
	 * no context yet.
	 */
	private WifiPluginManager() {
		loadPluginClass(false);
	}

	private static volatile WifiPluginManager instance;

	/**
	 * Double-checked locking: the volatile field lets threads that skip the lock still see a fully
	 * built instance.
	 */
	public static WifiPluginManager getInstance() {
		if (instance == null) {
			synchronized (WifiPluginManager.class) {
				if (instance == null) {
					instance = new WifiPluginManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Shared by every static forwarding method below; it stays null until a load runs with a
	 * context, and each load replaces it.
	 */
	public static WifiPlugin plugin;
	public String pluginVersion;
	/**
	 * Requires a Wi-Fi connection and otherwise retries every 10000 ms, looping until Wi-Fi
	 * connects or cancelReload removes it.
	 */
	private static Runnable slowLoadRetry = new Runnable() {
		@Override
		public void run() {
			if (WifiController.getInstance().isWifiConnected()) {
				getInstance().presenter.checkPluginVersion(WifiPluginManager.getInstance()
						.getPluginVersion());
			} else {
				ListenerRegistry.getInstance().notifyListeners();
				SdkManager.getInstance().mainHandler.postDelayed(this, 10000);
			}
		}
	};

	/**
	 * Accepts any connected network rather than Wi-Fi only, and retries every 5000 ms, so it
	 * resolves sooner than the slow chain.
	 */
	private static Runnable fastLoadRetry = new Runnable() {
		@Override
		public void run() {
			WifiController.getInstance();
			if (WifiController.isAnyNetworkConnected()) {
				getInstance().presenter.checkPluginVersion(WifiPluginManager.getInstance()
						.getPluginVersion());
			} else {
				ListenerRegistry.getInstance().notifyListeners();
				SdkManager.getInstance().mainHandler.postDelayed(this, 5000);
			}
		}
	};

	/**
	 * Does nothing while SdkManager has no context, so calls made before a context exists leave
	 * plugin unchanged.
	 */
	public static void loadPluginClass(boolean reloadForcibly) {
		// /只有传入Context后才加载插件
		SdkManager.getInstance();
		if (SdkManager.getContext() != null) {
			if (ConfigFlags.enabled)
				Logger.logDebug("WifiConnectPluginManager.loadPluginClass()  #  wifiConnectModule: "
						+ plugin + " and reloadForcibly: " + reloadForcibly);
			// /重新加载插件, 清空已有插件对象.
			if (reloadForcibly
					&& plugin != null
					&& ("0.0.001".equals(plugin.getVersion()) || android.os.Build.VERSION.SDK_INT > 22)) {
				// Clearing here matters when reflection then fails: plugin is null, so the failure
				// path runs and the default is reinstalled, instead of the old object silently
				// surviving.
				plugin = null;
			}
			/*
			 * 使用内置插件
			 * ==========================================
			 */
			if (ConfigFlags.enabled)
				Logger.logInfo("WifiConnectPluginManager.loadPluginClass()  #  @@@ USE_NATIVE_WIFI_PLUGIN ");
			try {
				// The named class needs a public no-arg constructor and must implement WifiPlugin;
				// a cast failure is caught like any other, leaving plugin at its previous value.
				plugin = (WifiPlugin) Class.forName("com.lorleza.wlan.sdk.facade.WifiSdkFacade").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null only if reflection failed and plugin was already null or cleared above; a
			// failed non-forced reload over an existing plugin keeps it and reports nothing.
			if (plugin == null) {
				ListenerRegistry.getInstance().notifyLoadFailed();

				// /若插件加载失败,使用默认行为的插件对象.
				plugin = new DefaultWifiPlugin();
			}
			
			if (ConfigFlags.enabled)
				Logger.logInfo("WifiConnectPluginManager.loadPluginClass()  #  WiFi Plugin("
						+ plugin + ") Version: " + plugin.getVersion());
		}
	}

	/**
	 * Each call starts its own polling chain, because every run reposts the same runnable;
	 * cancelReload stops pending runs of both chains.
	 */
	public static void scheduleFastReload() {
		SdkManager.getInstance().mainHandler.post(fastLoadRetry);
	}

	public static void scheduleSlowReload() {
		SdkManager.getInstance().mainHandler.post(slowLoadRetry);
	}

	public static void cancelReload() {
		SdkManager.getInstance().mainHandler.removeCallbacks(fastLoadRetry);
		SdkManager.getInstance().mainHandler.removeCallbacks(slowLoadRetry);
	}

	// /未加载插件时返回的默认版本
	public static final String VERSION = "0.0.001";
	public static final int STATUS_READY = 0;

	/**
	 * 根据不同的加密形式以正数值呈现
	 * 
	 * @param capabilities
	 *            ：加密方式信息字符串
	 * @return 加密方式标号, 无插件或参数为空时为-111
	 */
	public static int getEncryptionType(String capabilities) {
		// With DefaultWifiPlugin, "[WPA2-PSK-CCMP]" yields 2; with no plugin or null capabilities
		// the result is -111.
		return (plugin == null || null == capabilities) ? -111 : plugin
				.getEncryptionType(capabilities);
	}

	/**
	 * SDK发送配置信息给插件
	 * 
	 * @param configJson
	 *            ：格式待定
	 */
	public static void handleConfig(JSONObject configJson) {
		if (plugin != null)
			plugin.handleConfig(configJson);
	}

	// /插件是否可用
	public static boolean isEnabled() {
		// The fallback DefaultWifiPlugin also reports false, so a failed load reads as disabled.
		return plugin != null ? plugin.isEnabled() : false;
	}

	/**
	 * 获取设备可用热点信息
	 */
	public static JSONArray getNetworkList(JSONObject paramsJson) {
		return plugin != null ? plugin.getNetworkList(paramsJson) : null;
	}

	/**
	 * 扫描热点
	 */
	public static JSONArray getScanResults(JSONObject paramsJson) {
		return plugin != null ? plugin.getScanResults(paramsJson) : null;
	}

	/**
	 * 上报业务数据数据
	 * 
	 * @param logJson
	 *            ：格式待定
	 */
	public static void reportData(JSONObject logJson) {
		if (plugin != null)
			plugin.reportData(logJson);
	}

	/**
	 * 其他业务请求
	 */
	public static void handleWithCallback(JSONObject jsonObject,
			WifiPluginCallback callback) {
		if (plugin != null)
			plugin.handleWithCallback(jsonObject, callback);
	}

	public static String getDeviceId(Context ctx) {
		// Delegates to getDeviceId3; null when no plugin has been set.
		return plugin != null ? plugin.getDeviceId3(ctx) : null;
	}

	static final int STATUS_LOADED = 2;

	/**
	 * 插件是否已被加载
	 * 
	 * @return 已加载：STATUS_LOADED，未加载：-111
	 */
	public static int getStatusLoaded() {
		return plugin != null ? STATUS_LOADED : -111;
	}

	public static final int STATUS_ACTIVE = 1;

	/**
	 * 插件是否在工作中
	 * 
	 * @return 已加载插件：STATUS_ACTIVE，未加载：-111
	 */
	public static int getStatusActive() {
		return plugin != null ? STATUS_ACTIVE : -111;
	}

	/**
	 * Unlike the other status getters, success here returns 0.
	 */
	public static int getStatusReady() {
		return plugin != null ? STATUS_READY : -111;

	}
	
	public static String getPluginVersion() {
		// The fallback is the same "0.0.001" that DefaultWifiPlugin reports, so the version string
		// alone cannot tell "no plugin" from the default plugin.
		return plugin != null ? plugin.getVersion() : VERSION;
	}

}
