/*
 * Keeps the device's wifi list split into a free group and an other group, and drives the
 * connection to a chosen target wifi. Scan results come in through onScanResults. On a
 * TaskExecutor worker they are merged with store data from WifiPluginManager, turned into WifiVo
 * items keyed by ssid and regrouped into wifiMap. Copies of wifiMap without the current or target
 * ssid go to the callback. Supplicant intents, plugin codes and online results move connectState
 * and end in handleConnected, abortConnect or a retry. wifiMap is read and changed inside
 * synchronized methods, while targetWifi and currentWifi are plain fields read from several
 * threads.
 */
package com.lorleza.wifi.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.api.UrlConstants;
import com.lorleza.lib.task.TaskExecutor;
import com.lorleza.lib.util.ServerUrl;
import com.lorleza.wifi.sdk.callback.ConnectionState;
import com.lorleza.wifi.sdk.callback.ListenerRegistry2;
import com.lorleza.wifi.sdk.callback.ResultListener;
import com.lorleza.wifi.sdk.callback.ResultListenerRegistry;
import com.lorleza.wifi.sdk.callback.WifiScanListener;
import com.lorleza.wifi.sdk.callback.WifiScanListenerRegistry;
import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.network.ResponseCheck;
import com.lorleza.wifi.sdk.presenter.SharePresenterImpl;
import com.lorleza.wifi.sdk.util.Logger;
import com.lorleza.wifi.sdk.util.PrefsUtil;
import com.lorleza.wifi.sdk.util.RequestHelper;
import com.lorleza.wifi.sdk.util.SdkUtils;
import com.lorleza.wifi.sdk.util.StringDecoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * for wifi/carrierWifi connection technology
 */
public class WifiConnectManager implements ConnectionState, WifiScanListener, ResultListener{

	/**
	 * Master switch: scan handling, intent handling, grouping and the delayed online checks all
	 * return early or skip work while this is false.
	 */
	public boolean enabled = true;
	/**
	 * Set by callers before a user-started connect. Handshake, authentication-error and switching
	 * callbacks are only raised while it is true, and handleConnected, abortConnect and a final
	 * online failure clear it.
	 */
	public boolean manualConnect;
	/**
	 * Connection phase as a bare number. The intent handler sets 1, 2, 4 and 8, handleConnected
	 * sets 22, and checkConnected and onIntResult compare against 22 so a connection is not
	 * handled twice.
	 */
	public int connectState = 1;
	/**
	 * Counts retries of connectTargetWifi after a failed online result; onIntResult only retries
	 * while it is zero or below.
	 */
	public int retryCount;

	/**
	 * Last grouped copy handed to the callback, replaced on every regroup or removal.
	 */
	LinkedHashMap<String, List<WifiVo>> wifiGroups;
	public WifiVo pendingWifi;
	/**
	 * When false, onScanResults skips the cloud lookup and builds items from the scan results
	 * alone.
	 */
	public boolean scanRequested;
	/**
	 * Must be set before a scan batch is processed; onScanResults clears it, so each request
	 * handles at most one batch.
	 */
	public boolean scanPending;
	/**
	 * Wifi chosen to connect to. connectTargetWifi reads its fields to pick the connect path, and
	 * groupWifis hides it from the list while connectState is 2, 4 or 8.
	 */
	public WifiVo targetWifi;
	/**
	 * Wifi that handleConnected last recorded as connected; onFinished resets it to null when no
	 * reconnect follows.
	 */
	public WifiVo currentWifi;
	/**
	 * Lets the plugin's getScanResults lookup run at most once; later scans use getNetworkList.
	 */
	boolean needCloudQuery = true;

	/** callback observer */
	public WifiConnectCallback callback = new NoOpCallback();

	/** wifi ssid blacklist */
	private List<String> ssidBlacklist = new ArrayList<>();
	/** target wifis that ended up not being the connected one */
	private List<WifiVo> failedWifis = new ArrayList<>();
	/** carrier wifis saved on connect, forgotten once another network is used */
	private List<WifiVo> savedWifis = new ArrayList<>();
	/**
	 * Saved network configurations from the last processed scan, used to fill each new item's
	 * priority with its networkId.
	 */
	private List<WifiConfiguration> configurations;
	/** wifi list grouped by label */
	private LinkedHashMap<String, List<WifiVo>> wifiMap = new LinkedHashMap<>();
	/**
	 * Set once by loadWifiList; after that, grouping and sorting judge an item as free by its
	 * province instead of by its speed, height and width flags.
	 */
	private boolean loaded;
	/**
	 * Kept by disconnectCurrent so onFinished knows whether to connect the target again instead of
	 * clearing currentWifi.
	 */
	private boolean reconnectOnly;
	/**
	 * Last state code passed to onCodeChanged, so repeated codes raise no callback.
	 */
	private int wifiStatus;
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
	 */
	public static volatile WifiConnectManager instance;

	/**
	 * Observer for list, connection and network events. Calls come from the main thread and from
	 * TaskExecutor workers; onGroupsUpdated and onCountChanged can arrive on a worker after a
	 * scan.
	 */
	public interface WifiConnectCallback {

		void onWifiSwitching(String ssidToConnect);

		void onPasswordVerifying(WifiVo wifiVo);

		void onGroupsUpdated(
				LinkedHashMap<String, List<WifiVo>> wifiGroups);

		void onGroupsChanged(LinkedHashMap<String, List<WifiVo>> wifiGroups);

		void onDisconnected();

		void onWifiStateUpdated(WifiVo wifiVo);

		void onWifiConnected(WifiVo connectedWifi);

		void onScanStarted();

		void onConnectFailed();

		void onCountChanged(int totalFreeCount);

		void onNetworkStatus(boolean isOnline);

		void onPortalDetected();

		void onStateConnecting();

		void onStateScanning();

		void onStateIdle();

		void onStateOff();

		void onOnlineResult(int result);

		void onFreeWifiUnavailable();
	}

	/**
	 * Registers with the three registries so this single instance receives supplicant, scan and
	 * result events from the moment it is built.
	 */
	private WifiConnectManager() {
		ListenerRegistry2.getInstance().register(this);
		WifiScanListenerRegistry.getInstance().register(this);
		ResultListenerRegistry.getInstance().register(this);
	}

	/**
	 * Double-checked lazy creation: the unsynchronized check keeps later calls lock-free, and the
	 * second check inside the lock stops two threads from both building an instance.
	 */
	public static WifiConnectManager getInstance() {
		if (null == instance) {
			synchronized (WifiConnectManager.class) {
				if (null == instance) {
					instance = new WifiConnectManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs only on its first call. It flattens the current groups into one map keyed by ssid, so
	 * when an ssid appears twice the later item wins, and then regroups with loaded already true.
	 * Items are therefore re-sorted by province rather than by their free flags.
	 */
	public final synchronized void loadWifiList() {
		if (!loaded) {
			loaded = true;
			if (null != wifiMap) {
				Map<String, WifiVo> map = new HashMap<>();
				Collection<List<WifiVo>> groups = wifiMap.values();
				for (List<WifiVo> group : groups) {
					for (WifiVo wifi : group) {
						map.put(wifi.ssid, wifi);
					}
				}
				wifiGroups = groupWifis(map);
				callback.onGroupsChanged(wifiGroups);
			}
		}
	}

	/**
	 * Finds wifi by ssid
	 *
	 * @param ssid
	 * 		wifi ssid
	 * @return wifi if found, otherwise return null
	 */
	public final synchronized WifiVo findWifiBySsid(String ssid) {
		// Unlike getWifiBySsid, this returns null for a null ssid instead of comparing against it.
		if (null != wifiMap && null != ssid) {
			Collection<List<WifiVo>> groups = wifiMap.values();
			for (List<WifiVo> group : groups) {
				if (null == group) {
					continue;
				}
				for (WifiVo wifi : group) {
					if (null == wifi) {
						continue;
					}
					if (ssid.equals(wifi.ssid)) {
						return wifi;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Removes wifi by ssid
	 *
	 * @param ssidToRemove
	 * 		wifi ssid
	 */
	public final void removeWifi(String ssidToRemove) {
		// removeWifiItem returns a copy without the ssid, so the stored groups keep the item and
		// only the list shown through the callback loses it.
		wifiGroups = removeWifiItem(ssidToRemove);
		if (null != wifiGroups) {
			callback.onGroupsChanged(wifiGroups);
		}
	}

	/**
	 * Disconnect current wifi
	 */
	public final void disconnectCurrent(boolean reconnectOnly) {
		// Does nothing when no wifi is recorded as connected.
		if (null != currentWifi) {
			// priority holds the networkId that handleConnected read from WifiInfo, so it is the
			// id passed to disableNetworkById below.
			int networkId = currentWifi.priority;
			// Stored before anything else so onFinished, run once the disconnect is reported, can
			// decide whether to reconnect.
			this.reconnectOnly = reconnectOnly;
			// For items with height 1 only the connect info is reported; the system network is
			// neither disabled nor disconnected here.
			if (currentWifi.height == 1) {
				reportConnectInfo(currentWifi.ssid, currentWifi.bssid);
			} else {
				WifiController.getInstance().disableNetworkById(networkId);
				reportConnectInfo(currentWifi.ssid, currentWifi.bssid);
				WifiController controller = WifiController.getInstance();
				// The controller's WifiManager may not exist yet; it is fetched from the
				// application context so no Activity is held.
				if (null == controller.wifiManager) {
					controller.wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				}
				controller.wifiManager.disconnect();
				// A reconnect keeps the current groups, since the same target is connected again
				// in onFinished.
				if (!reconnectOnly) {
					refreshGroups();
				}
			}
		}
	}

	/**
	 * Sends the ssid and bssid that are present as one JSON object to the plugin; a null value is
	 * left out rather than written as JSON null.
	 */
	private static void reportConnectInfo(String ssid, String bssid) {
		JSONObject config = new JSONObject();
		try {
			if (null != ssid) {
				config.put(StringDecoder.decode(new byte[]{}), ssid);
			}
			if (null != bssid) {
				config.put(StringDecoder.decode(new byte[]{}), bssid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WifiPluginManager.getInstance().reportData(config);
	}

	/**
	 * Replaces the shown groups with a full copy of wifiMap, so the current wifi shows up again.
	 */
	private synchronized void refreshGroups() {
		wifiGroups = SdkUtils.deepCopy(wifiMap);
		callback.onGroupsChanged(wifiGroups);
	}

	/**
	 * Connects to the target wifi
	 */
	public final void connectTargetWifi() {
		// Without a target there is nothing to connect, so nothing is scanned or requested.
		if (null == targetWifi) {
			return;
		}
		// On API levels above 22, startScan is called and the target's priority is looked up again
		// by ssid from the configured networks, because a networkId read at scan time may be
		// stale.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			WifiController controller = WifiController.getInstance();
			if (null == controller.wifiManager) {
				controller.wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}
			if (ConfigFlags.enabled) {
				Logger.logDebug("LorleZaWifiManager.scanWifiImmediately()  #  scan wifi immediately!");
			}
			controller.wifiManager.startScan();
			if (ConfigFlags.enabled) {
				Logger.logDebug("WifiConnectManager.connectFreeWifi()  #  [Android 6.0] " + targetWifi.ssid + "'s networkId before query wifi configuration list: " + targetWifi.priority);
			}
			targetWifi.priority = WifiController.getInstance().queryNetworkIdBySsid(targetWifi.ssid);
			if (ConfigFlags.enabled) {
				Logger.logDebug("WifiConnectManager.connectFreeWifi()  #  [Android 6.0] " + targetWifi.ssid + "'s networkId after query wifi configuration list: " + targetWifi.priority);
			}
		}
		if (ConfigFlags.enabled) {
			Logger.logInfo("WifiConnectManager.connectFreeWifi()  #  connecting wifi --> " + targetWifi.ssid + " (" + targetWifi.bssid + ")"
					+ ", securityType: " + targetWifi.level + ", networkId: " + targetWifi.priority + ", isCarrierWifi: " + targetWifi.height + "" + targetWifi.width
					+ ", isInBlacklist: " + targetWifi.speed);
		}
		// Path choice: speed 1 (what getWifiType sets for a blacklisted ssid) or a password of at
		// least 8 characters goes straight to connectToSsid. Otherwise height 1 or width 1 goes
		// through the plugin, and anything else enables a known networkId or falls back to a
		// direct connect.
		int wifiType = targetWifi.speed;
		if (wifiType == 1 || (null != targetWifi.password && targetWifi.password.length() >= 8)) {
			connectWifiDirectly();
		} else {
			if (targetWifi.height == 1) {
				String ssidToConnect = targetWifi.ssid;
				// An item with status below 20 counts as having a password and asks the plugin for
				// a lock timeout of 1800; a status of 20 gives 0. For example, status 5 sends
				// 1800.
				boolean hasPassword = targetWifi.status < 20;
				// When the plugin reports version 0.0.001, the callback hears that free wifi is
				// unavailable and no request is built.
				if ("0.0.001".equals(WifiPluginManager.getInstance().getPluginVersion())) {
					callback.onFreeWifiUnavailable();
					return;
				}
				int lockTimeout = hasPassword ? 1800 : 0;
				// The first argument is false here and true in the width branch below. This
				// request also sends no password and uses the plugin's ready status instead of the
				// item's level.
				JSONObject requestJson = SdkUtils.buildRequestJson(false, ssidToConnect, null, WifiPluginManager.getInstance().getStatusReady(), lockTimeout);
				WifiPluginManager.getInstance().handleConfig(requestJson);
			} else if (targetWifi.width == 1) {
				String ssidToConnect = targetWifi.ssid;
				String pwdToConnect = targetWifi.password;
				int statusToConnect = targetWifi.level;
				if ("0.0.001".equals(WifiPluginManager.getInstance().getPluginVersion())) {
					callback.onFreeWifiUnavailable();
					return;
				}
				JSONObject requestJson = SdkUtils.buildRequestJson(true, ssidToConnect, pwdToConnect, statusToConnect, 0);
				WifiPluginManager.getInstance().handleConfig(requestJson);
			} else {
				// A positive priority is a networkId from a saved configuration. Zero or -1, set
				// for items without one, means no saved network, so the ssid is connected from
				// scratch.
				if (targetWifi.priority > 0) {
					WifiController.getInstance().enableNetworkById(targetWifi.priority);
				} else {
					connectWifiDirectly();
				}
			}
		}
	}

	private void connectWifiDirectly() {
		// An item whose level equals the plugin's ready status is connected with no password and
		// that status; any other level is passed on with the stored password.
		if (targetWifi.level == WifiPluginManager.getInstance().getStatusReady()) {
			WifiController.getInstance().connectToSsid(targetWifi.ssid, null, WifiPluginManager.getInstance().getStatusReady());
		} else {
			WifiController.getInstance().connectToSsid(targetWifi.ssid, targetWifi.password, targetWifi.level);
		}
	}

	/**
	 * Matches by ssid only, so a saved item with another bssid still counts as present.
	 */
	private boolean containsSaved(WifiVo wifiVo) {
		if (null != wifiVo && null != savedWifis) {
			for (WifiVo wifi : savedWifis) {
				if (null == wifi) {
					continue;
				}
				if (wifi.ssid.equals(wifiVo.ssid)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onScanResults(
			final List<ScanResult> scanResults,
			List<WifiConfiguration> configs) {
		// Scan callbacks are dropped while disabled, including the connected-state check below.
		if (!enabled) {
			return;
		}
		// The current WifiInfo is checked on every scan callback, so a finished connection is
		// caught even when no supplicant intent reported it.
		WifiInfo wifiInfo = WifiController.getInstance().getWifiInfo();
		if (null != wifiInfo) {
			SupplicantState supplicantState = wifiInfo.getSupplicantState();
			if (null != supplicantState) {
				checkConnected(supplicantState, wifiInfo);
			}
		}
		// The batch is only turned into list items when a scan was asked for through scanPending.
		if (null == scanResults || !scanPending) {
			return;
		}
		scanPending = false;
		// The old configuration list is emptied and dropped before the new one from this scan
		// takes its place.
		if (null != configurations) {
			configurations.clear();
			configurations = null;
		}
		configurations = configs;
		// Cloud lookup, conversion and grouping run on a worker thread, so onGroupsUpdated is
		// called off the main thread.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JSONArray wifiInfoFromCloud = null;
				if (scanRequested && null != scanResults && scanResults.size() > 0) {
					JSONObject requestContent = new JSONObject();
					try {
						// The raw ScanResult list is passed as the ScanList value together with
						// the two flags asking for business data and all data.
						requestContent.put("ScanList", scanResults);
						requestContent.put("QueryBusinessData", true);
						requestContent.put("ReturnAllData", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Cloud lookup only on the first pass. If ConfigStore is enabled at that
					// moment, the lookup is skipped and the flag is reset to false.
					if (needCloudQuery) {
						needCloudQuery = false;
						if (!ConfigStore.getInstance().enabled) {
							wifiInfoFromCloud = WifiPluginManager.getInstance().getScanResults(requestContent);
						} else {
							ConfigStore.getInstance().enabled = false;
						}
					}
					// Falls back to the plugin's network list whenever the first lookup was
					// skipped or came back empty.
					if (null == wifiInfoFromCloud || wifiInfoFromCloud.length() == 0) {
						wifiInfoFromCloud = WifiPluginManager.getInstance().getNetworkList(requestContent);
					}
				}
				// With no cloud data, wifiInfoFromCloud stays null and items are built from the
				// scan results alone.
				Map<String, WifiVo> map = convertScanResults(scanResults, wifiInfoFromCloud);
				// groupWifis returns null while disabled, in which case no callback fires for this
				// batch.
				wifiGroups = groupWifis(map);
				if (null != wifiGroups) {
					// read once: the main thread may set currentWifi meanwhile
					WifiVo connected = currentWifi;
					if (null != connected && null == connected.province) {
						// take the current wifi again from the fresh groups to get its store data; one
						// that this scan missed stays as it is
						WifiVo fresh = getWifiBySsid(connected.ssid);
						if (null != fresh) {
							currentWifi = fresh;
						}
					}
					callback.onGroupsUpdated(wifiGroups);
				}
			}
		});
	}

	private synchronized void sortWifiLists() {
		if (null != wifiMap) {
			Set<String> keys = wifiMap.keySet();
			for (final String key : keys) {
				// Sorts each group in place. Before loadWifiList has run, items are ordered by
				// rssi only; after it, free items come first.
				Collections.sort(wifiMap.get(key), new Comparator<WifiVo>() {
					@Override
					public int compare(WifiVo lhs, WifiVo rhs) {
						if (loaded) {
							// An item counts as free when speed is 0 and either height or width is
							// 1, the same test getWifiType uses before loading.
							boolean lhsFree = lhs.speed == 0 && (lhs.height == 1 || lhs.width == 1);
							boolean rhsFree = rhs.speed == 0 && (rhs.height == 1 || rhs.width == 1);
							final int LHS_FREE = 0b10000;
							final int RHS_FREE = 0b00001;
							// Packs both flags into one value. Only lhs free gives 16 and returns
							// -1, only rhs free gives 1 and returns 1. Both free gives 17 and
							// neither free gives 0, and those cases fall through to the rssi
							// order.
							byte tag = (byte) ((lhsFree ? LHS_FREE : 0b00000) | (rhsFree ? RHS_FREE : 0b00000));
							switch (tag) {
								case LHS_FREE:
									return -1;
								case RHS_FREE:
									return 1;
							}
						}
						// Stronger signal first. For lhs -50 and rhs -70, rhs.rssi is not greater
						// and not equal, so -1 puts lhs ahead.
						return rhs.rssi > lhs.rssi ? 1 : (rhs.rssi == lhs.rssi ? 0 : -1);
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the shared wifiMap from an ssid-to-item map, with the free group inserted before
	 * the other group so that order holds for the callback. It counts free items for
	 * onCountChanged, drops empty groups, sorts, and returns a copy without the wifi being
	 * connected.
	 */
	private synchronized LinkedHashMap<String, List<WifiVo>> groupWifis(Map<String, WifiVo> wifiMap) {
		// The parameter shadows the field; this.wifiMap is the shared grouped map, and the plain
		// name is the input.
		if (!enabled || null == wifiMap || null == this.wifiMap) {
			return null;
		}
		/* wifiGroups label */
		String downGroupLabel = TextConfig.getInstance().wifiListFreeLabel;
		String upGroupLabel = TextConfig.getInstance().wifiListOtherLabel;
		this.wifiMap.clear();
		this.wifiMap.put(downGroupLabel, new ArrayList<WifiVo>());
		this.wifiMap.put(upGroupLabel, new ArrayList<WifiVo>());

		List<String> groupKeys = new ArrayList<>();
		int size = 0;
		Collection<WifiVo> wifis = wifiMap.values();
		for (WifiVo wifi : wifis) {
			if (null == wifi) {
				continue;
			}
			// Signal level from 0 to 3 picks the entry in the icon arrays below; a strong rssi
			// such as -50 gives 3.
			int signalLevel = WifiManager.calculateSignalLevel(wifi.rssi, 4);
			// getWifiType can change the item: it sets speed to 1 and priority to -1 for a
			// blacklisted ssid.
			int type = getWifiType(wifi);
			// After loading, the icon follows the free flags while the group follows province, so
			// an item can sit in the free group with a normal icon, or the reverse.
			if (loaded) {
				if (wifi.speed == 0 && (wifi.height == 1 || wifi.width == 1)) {
					wifi.frequency = getFreeSignalIcon(signalLevel);
				} else {
					if (wifi.level == WifiPluginManager.getInstance().getStatusReady()) {
						wifi.frequency = getWifiSignalIcon(signalLevel);
					} else {
						wifi.frequency = getPasswordSignalIcon(signalLevel);
					}
				}
				switch (type) {
					case 1:
						this.wifiMap.get(downGroupLabel).add(wifi);
						size++;
						if (!groupKeys.contains(downGroupLabel)) {
							groupKeys.add(downGroupLabel);
						}
						break;
					case 2:
						this.wifiMap.get(upGroupLabel).add(wifi);
						if (!groupKeys.contains(upGroupLabel)) {
							groupKeys.add(upGroupLabel);
						}
						break;
					default:
						break;
				}
			} else {
				switch (type) {
					case 1:
						wifi.frequency = getFreeSignalIcon(signalLevel);
						this.wifiMap.get(downGroupLabel).add(wifi);
						size++;
						if (!groupKeys.contains(downGroupLabel)) {
							groupKeys.add(downGroupLabel);
						}
						break;
					case 2:
						if (wifi.level == WifiPluginManager.getInstance().getStatusReady()) {
							wifi.frequency = getWifiSignalIcon(signalLevel);
						} else {
							wifi.frequency = getPasswordSignalIcon(signalLevel);
						}
						this.wifiMap.get(upGroupLabel).add(wifi);
						if (!groupKeys.contains(upGroupLabel)) {
							groupKeys.add(upGroupLabel);
						}
						break;
					default:
						break;
				}
			}
		}
		// onCountChanged is called only when at least one item landed in the free group.
		if (size > 0) {
			callback.onCountChanged(size);
		}
		// With this stored flag on, an empty free group gets a placeholder item titled with the
		// free group label. Clearing starts at index 1, so the free group stays shown while empty
		// groups after it are dropped.
		if (PrefsUtil.getBoolean(SdkManager.getInstance().getContext(), "", false)) {
			List<WifiVo> list = this.wifiMap.get(downGroupLabel);
			if (null != list && list.size() == 0) {
				/* no free wifi found, add a placeholder item */
				WifiVo fakeFreeWifi = new WifiVo();
				fakeFreeWifi.ssid = SdkUtils.getFreeGroupLabel();
				fakeFreeWifi.frequency = 0;
				fakeFreeWifi.rssi = 0;
				list.add(fakeFreeWifi);
			}
			removeUnlisted(this.wifiMap, groupKeys, 1);
		} else {
			// With the flag off, clearing starts at index 0, so an empty free group is removed as
			// well.
			removeUnlisted(this.wifiMap, groupKeys, 0);
		}
		groupKeys.clear();
		// Sorts the lists that were just filled, so the returned copy keeps the new order.
		sortWifiLists();
		String currentSsid = WifiController.getInstance().getCurrentSsid();
		// While connectState is 2, 4 or 8 the target ssid is hidden instead of the system's
		// current ssid. For example, in state 4 with target A, A is missing from the returned
		// groups.
		switch (connectState) {
			case 2:
			case 4:
			case 8:
				if (null != targetWifi) {
					currentSsid = targetWifi.ssid;
				}
				break;
			default:
				break;
		}

		// With no ssid to hide, a full copy is returned; otherwise removeWifiItem gives a copy
		// without it.
		return null == currentSsid ? SdkUtils.deepCopy(this.wifiMap) : removeWifiItem(currentSsid);
	}

	/**
	 * Removes groups that got no wifi, starting at the given group index.
	 */
	private static void removeUnlisted(LinkedHashMap<String, List<WifiVo>> groups, List<String> groupKeys, int startIndex) {
		// Takes the keys as an array first, so removing groups does not disturb the loop.
		if (null != groups) {
			Object[] keys = groups.keySet().toArray();
			int length = keys.length;
			for (int i = startIndex; i < length; i++) {
				String key = (String) keys[i];
				if (!groupKeys.contains(key)) {
					groups.remove(key);
				}
			}
		}
	}

	/**
	 * Works on a deep copy, so the shared wifiMap keeps the item. It removes only the first item
	 * with that ssid, and drops a group the removal empties.
	 */
	private synchronized LinkedHashMap<String, List<WifiVo>> removeWifiItem(String ssid) {
		if (ConfigFlags.enabled) {
			Logger.logInfo("WifiConnectManager.removeWifiItem()  #  ssid = " + ssid);
		}
		if (null == wifiMap) {
			return null;
		}
		if (null == ssid) {
			// A null ssid returns the shared map itself, not a copy.
			return wifiMap;
		}
		LinkedHashMap<String, List<WifiVo>> wifiMapWithoutCurrentWifi = SdkUtils.deepCopy(wifiMap);
		if (null != wifiMapWithoutCurrentWifi) {
			Set<String> keys = wifiMapWithoutCurrentWifi.keySet();
			for (String key : keys) {
				boolean removed = false;
				List<WifiVo> list = wifiMapWithoutCurrentWifi.get(key);
				if (null == list) {
					continue;
				}
				for (WifiVo wifi : list) {
					if (null == wifi) {
						continue;
					}
					if (wifi.ssid.equals(ssid)) {
						// Removing during the for-each is followed right away by break, so the
						// iterator is not used again after the change.
						list.remove(wifi);
						removed = true;
						if (list.size() == 0) {
							wifiMapWithoutCurrentWifi.remove(key);
						}
						break;
					}
				}
				if (removed) {
					break;
				}
			}
		}
		return wifiMapWithoutCurrentWifi;
	}

	/**
	 * Builds one item per visible ssid. Each item takes the strongest scan result's signal data,
	 * the first cloud entry matching both ssid and bssid, and the saved networkId when one exists.
	 */
	private Map<String, WifiVo> convertScanResults(final List<ScanResult> scanResults, JSONArray wifiInfoFromCloud) {
		if (!enabled || null == scanResults) return null;
		Map<String, WifiVo> wifiMap = new HashMap<>();

		// Sorting by level descending makes the first result seen for each ssid the strongest one,
		// which the isWifiVoExist check below relies on.
		List<ScanResult> synchroList = Collections.synchronizedList(scanResults);
		Collections.sort(synchroList, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult lhs, ScanResult rhs) {
				return (lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0 : 1));
			}
		});

		final String SDK_WIFI_SSID = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_BSSID = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_PROVINCE = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_CITY = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_DISTRICT = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_CHANNEL = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_LOGO_URL = StringDecoder.decode(new byte[]{});
		StringDecoder.decode(new byte[]{});
		StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_STATUS = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_ENCRYPTION_TYPE = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_SERVICE_TYPE = StringDecoder.decode(new byte[]{});
		final String SDK_WIFI_CAN_SHARE = StringDecoder.decode(new byte[]{});
		for (ScanResult scanResult : synchroList) {
			if (null == scanResult) {
				continue;
			}
			// The SSID is run through stripQuotes, the same helper used for configuration SSIDs
			// further down, before the two are compared.
			String ssid = WifiController.stripQuotes(scanResult.SSID);
			/* ignore hidden SSID */
			if (null == ssid || ssid.trim().length() <= 0) {
				continue;
			}
			boolean isWifiVoExist = true;
			WifiVo wifiVo = wifiMap.get(ssid);
			if (null == wifiVo) {
				isWifiVoExist = false;
				wifiVo = new WifiVo();
				wifiMap.put(ssid, wifiVo);
			}
			String bssid = scanResult.BSSID;
			// An item whose width is already 1 from an earlier bssid of the same ssid skips the
			// cloud search; other items keep searching with each further bssid.
			if (wifiVo.width != 1 && null != wifiInfoFromCloud) {
				int length = wifiInfoFromCloud.length();
				for (int i = 0; i < length; i++) {
					try {
						JSONObject object = wifiInfoFromCloud.getJSONObject(i);
						if (null != object) {
							String ssidQueriedFromCloud = object.optString(SDK_WIFI_SSID);
							String bssidQueriedFromCloud = object.optString(SDK_WIFI_BSSID);
							if (ssid.equals(ssidQueriedFromCloud)
									&& null != bssid && bssid.equals(bssidQueriedFromCloud)) {
								// cloud entry must match both ssid and bssid of the scan result
								wifiVo.width = object.optBoolean(SDK_WIFI_CAN_SHARE) ? 1 : 0;
								wifiVo.bssid = bssidQueriedFromCloud;
								wifiVo.province = object.optString(SDK_WIFI_PROVINCE);
								wifiVo.city = object.optString(SDK_WIFI_CITY);
								wifiVo.district = object.optString(SDK_WIFI_DISTRICT);
								wifiVo.channel = object.optInt(SDK_WIFI_CHANNEL);
								wifiVo.url = object.optString(SDK_WIFI_LOGO_URL);
								wifiVo.status = object.optInt(SDK_WIFI_STATUS);
								wifiVo.level = object.optInt(SDK_WIFI_ENCRYPTION_TYPE);
								wifiVo.version = object.optInt(SDK_WIFI_SERVICE_TYPE);
								// A nonzero cloud status marks the item with height 1, which
								// connectTargetWifi later sends through the plugin path.
								wifiVo.height = wifiVo.status != 0 ? 1 : 0;
								if (ConfigFlags.enabled) {
									Logger.logDebug("WifiConnectManager.convertWifiScanResult2ListViewData()  #  " + ssidQueriedFromCloud + "[" + bssidQueriedFromCloud + "]'s storeName = " + wifiVo.province + " , avatarUrl = " + wifiVo.url + " , serviceType = " + wifiVo.version
											+ " , serviceImageUrl = " + wifiVo.extra + " , serviceUrl = " + wifiVo.token);
								}
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			wifiVo.ssid = ssid;
			// A bssid from the cloud match wins; otherwise the first, strongest scan result's
			// bssid is kept.
			if (null == wifiVo.bssid) {
				wifiVo.bssid = bssid;
			}
			/* only the strongest scan result of an ssid fills in the signal data */
			if (!isWifiVoExist) {

				int encryptionType = WifiPluginManager.getInstance().getEncryptionType(scanResult.capabilities);
				int signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 4);
				String humanReadableSignalLevel = getSignalLabel(signalLevel);
				wifiVo.frequency = getWifiSignalIcon(signalLevel);
				wifiVo.level = encryptionType;
				wifiVo.address = humanReadableSignalLevel;
				wifiVo.rssi = scanResult.level;
				// -1 means no saved network, unless a matching configuration with a positive
				// networkId is found below.
				wifiVo.priority = -1;
				// securityType keeps the scan result's frequency, which handleConnected later
				// passes to the share upload.
				wifiVo.securityType = scanResult.frequency;

				if (null != this.configurations) {
					for (WifiConfiguration configuration : this.configurations) {
						if (null == configuration) {
							continue;
						}
						String configurationSsid = WifiController.stripQuotes(configuration.SSID);
						if (ssid.equals(configurationSsid)) {
							int networkId = configuration.networkId;
							if (networkId > 0) {
								wifiVo.priority = networkId;
							}
							break;
						}
					}
				}
			}
		}
		return wifiMap;
	}

	/**
	 * Gets type of specified wifi: 1 for the free group, 2 for the other group.
	 *
	 * @param wifiVo
	 * 		wifi vo
	 * @return wifi type
	 */
	private int getWifiType(WifiVo wifiVo) {
		// A null item is reported as free.
		if (null == wifiVo) {
			return 1;
		}
		if (null != ssidBlacklist && ssidBlacklist.contains(wifiVo.ssid)) {
			if (ConfigFlags.enabled) {
				Logger.logDebug("WifiConnectManager.getWifiType()  #  ssidBlacklistList contain ssid: " + wifiVo.ssid);
			}
			// A blacklisted ssid is forced into the other group, marked with speed 1 and its
			// networkId cleared.
			wifiVo.priority = -1;
			wifiVo.speed = 1;
			return 2;
		}
		boolean isFreeWifi;
		if (loaded) {
			isFreeWifi = SdkUtils.isNotBlank(wifiVo.province);
		} else {
			isFreeWifi = wifiVo.speed == 0 && (wifiVo.height == 1 || wifiVo.width == 1);
		}
		return isFreeWifi ? 1 : 2;
	}

	/**
	 * Picks the icon from the themed array when ThemeConfig sets one, else from the default array.
	 * It returns 0 when the array or the entry is missing, and recycles the TypedArray once read.
	 */
	private static int getWifiSignalIcon(int signalLevel) {
		int resId = ResourceIds.Array.lorleza_sdk_icon_wifi_signal;
		if (ThemeConfig.getInstance().signalIconArrayRes != 0) {
			resId = ThemeConfig.getInstance().signalIconArrayRes;
		}
		Resources resources = SdkManager.getInstance().getContext().getResources();
		TypedArray typedArray = resources.obtainTypedArray(resId);
		int iconResId = 0;
		if (null != typedArray) {
			iconResId = typedArray.getResourceId(signalLevel, 0);
			typedArray.recycle();
		}
		return iconResId;
	}

	/**
	 * Same lookup as getWifiSignalIcon, but with the free-signal arrays.
	 */
	private static int getFreeSignalIcon(int signalLevel) {
		int resId = ResourceIds.Array.lorleza_sdk_icon_wifi_free_signal;
		if (ThemeConfig.getInstance().freeSignalIconArrayRes != 0) {
			resId = ThemeConfig.getInstance().freeSignalIconArrayRes;
		}
		Resources resources = SdkManager.getInstance().getContext().getResources();
		TypedArray typedArray = resources.obtainTypedArray(resId);
		int iconResId = 0;
		if (null != typedArray) {
			iconResId = typedArray.getResourceId(signalLevel, 0);
			typedArray.recycle();
		}
		return iconResId;
	}

	/**
	 * Same lookup as getWifiSignalIcon, but with the password-signal arrays.
	 */
	private static int getPasswordSignalIcon(int signalLevel) {
		int resId = ResourceIds.Array.lorleza_sdk_icon_wifi_password_signal;
		if(ThemeConfig.getInstance().passwordSignalIconArrayRes != 0) {
			resId = ThemeConfig.getInstance().passwordSignalIconArrayRes;
		}
		Resources resources = SdkManager.getInstance().getContext().getResources();
		TypedArray typedArray = resources.obtainTypedArray(resId);
		int iconResId = 0;
		if (null != typedArray) {
			iconResId = typedArray.getResourceId(signalLevel, 0);
			typedArray.recycle();
		}
		return iconResId;
	}

	/**
	 * Reads a string resource id from the label array at the signal level and returns that string.
	 */
	private static String getSignalLabel(int signalLevel) {
		Resources resources = SdkManager.getInstance().getContext().getResources();
		int resId = ResourceIds.Array.lorleza_sdk_label_wifi_signal;
		TypedArray typedArray = resources.obtainTypedArray(resId);
		String label = null;
		if (null != typedArray) {
			int index = typedArray.getResourceId(signalLevel, 0);
			typedArray.recycle();
			label = SdkManager.getInstance().getContext().getString(index);
		}
		return label;
	}

	@Override
	public final void onIntentReceived(Intent data) {
		if (!enabled) {
			return;
		}
		if (ConfigFlags.enabled) {
			Logger.logInfo("WifiConnectManager.onSupplicantStateChanged()  #  curWifiState = " + connectState + " / isConnectWifiManually = " + manualConnect);
		}
		// Reacts to supplicant state changes: scan-like states set connectState to 2 or back to 1,
		// COMPLETED sets 8 and reports the wifi, and a handshake during a manual connect sets 4.
		SupplicantState supplicantState = data.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		if (null != supplicantState) {
			if (ConfigFlags.enabled) {
				Logger.logInfo("WifiConnectManager.onSupplicantStateChanged()  #  supplicantState from Intent(EXTRA_NEW_STATE): " + supplicantState);
			}
			if (supplicantState == SupplicantState.SCANNING || supplicantState == SupplicantState.DISCONNECTED
					|| supplicantState == SupplicantState.ASSOCIATING || supplicantState == SupplicantState.ASSOCIATED) {
				// A connect already in password checking keeps state 4 through these states.
				if (connectState != 4) {
					connectState = 2;
				}
				// When the connect was not started by the user, a scan or disconnect resets the
				// state, tells the callback, and forgets saved carrier wifis other than the
				// current one.
				if (!manualConnect && (supplicantState == SupplicantState.SCANNING || supplicantState == SupplicantState.DISCONNECTED)) {
					connectState = 1;
					callback.onDisconnected();
					removeStaleWifis();
				}
				if (supplicantState == SupplicantState.DISCONNECTED && null != currentWifi) {
					currentWifi.flags = 0;
				}
			} else if (supplicantState == SupplicantState.COMPLETED) {
				connectState = 8;
				if (enabled) {
					/* connected to wifi or switching automatically */
					String connectedSsid = WifiController.getInstance().getCurrentSsid();
					WifiVo wifiVo = getWifiBySsid(connectedSsid);
					if (null == wifiVo) {
						wifiVo = new WifiVo();
						wifiVo.ssid = connectedSsid;
					}
					callback.onWifiStateUpdated(wifiVo);
					// A completed connect to an ssid other than the target counts as switching:
					// the switch is reported only during a manual connect, and the connected ssid
					// is hidden from the list.
					if (null != targetWifi && null != targetWifi.ssid && null != connectedSsid && !targetWifi.ssid.equals(connectedSsid)) {
						/* switching */
						if (manualConnect) {
							callback.onWifiSwitching(connectedSsid);
						}
						removeWifi(connectedSsid);
					}
				}
			} else if (supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE
					|| supplicantState == SupplicantState.GROUP_HANDSHAKE) {
				if (manualConnect) {
					connectState = 4;
					if (enabled) {
						if (ConfigFlags.enabled) {
							Logger.logWarn("WifiConnectManager.onWifiPasswordVerifying()");
						}
						if (null != targetWifi) {
							callback.onPasswordVerifying(targetWifi);
						} else {
							// With no target, the ssid being connected is used, and an item is
							// built from WifiInfo if the list lacks it; level -1 marks such a
							// built item.
							String ssidBeingConnected = WifiController.getInstance().getCurrentSsid();
							WifiVo wifiVo = getWifiBySsid(ssidBeingConnected);
							if (null == wifiVo) {
								wifiVo = new WifiVo();
								wifiVo.ssid = ssidBeingConnected;
								WifiInfo wifiInfo = WifiController.getInstance().getWifiInfo();
								if (null != wifiInfo) {
									wifiVo.bssid = wifiInfo.getBSSID();
									wifiVo.address = getSignalLabel(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4));
								}
								wifiVo.level = -1;
							}
							removeWifi(wifiVo.ssid);
							callback.onPasswordVerifying(wifiVo);
						}
					}
				}
			}
		}
		// The live WifiInfo state is checked after every intent, so handleConnected also runs when
		// the intent's state was not COMPLETED but the system already is.
		WifiInfo wifiInfo = WifiController.getInstance().getWifiInfo();
		if (null != wifiInfo) {
			if (ConfigFlags.enabled) {
				Logger.logInfo("WifiConnectManager.onSupplicantStateChanged()  #  Connecting SSID: " + wifiInfo.getSSID() + " *** SupplicantState: " + supplicantState);
			}
			SupplicantState stateFromWifiInfo = wifiInfo.getSupplicantState();
			if (null != stateFromWifiInfo) {
				checkConnected(stateFromWifiInfo, wifiInfo);
			}
		}

		int error = data.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
		if (ConfigFlags.enabled) {
			Logger.logDebug("WifiConnectManager.onSupplicantStateChanged()  #  supplicantErrorCode = " + error);
		}
		// An authentication error only counts during a manual connect in state 4, and only for a
		// target whose width is 0. A wrong password on the target reports a failed connect; an
		// error on another ssid reports a disconnect.
		if (manualConnect && connectState == 4) {
			if (error == WifiManager.ERROR_AUTHENTICATING && null != wifiInfo) {
				String connectingWifi = WifiController.stripQuotes(wifiInfo.getSSID());
				if (null != targetWifi && null != targetWifi.ssid && targetWifi.width == 0) {
					if (targetWifi.ssid.equals(connectingWifi)) {
						/* password invalid */
						if (manualConnect) {
							abortConnect();
							callback.onConnectFailed();
						}
					} else {
						/* switching */
						if (manualConnect) {
							abortConnect();
							callback.onDisconnected();
						}
					}
				}
			}
		}
	}

	@Override
	public final void onStarted() {
		callback.onScanStarted();
	}

	@Override
	public final void onCodeChanged(int newState) {
		// Repeated codes are ignored, so each change raises exactly one state callback.
		if (this.wifiStatus == newState) {
			return;
		}
		this.wifiStatus = newState;
		switch (newState) {
			case 0:
				callback.onStateOff();
				break;
			case 1:
				callback.onStateIdle();
				break;
			case 2:
				callback.onStateScanning();
				break;
			case 3:
				callback.onStateConnecting();
				break;
			default:
				break;
		}
	}

	/**
	 * Forgets every saved carrier wifi except the one the system is on now.
	 */
	final void removeStaleWifis() {
		removeStaleExcept(WifiController.getInstance().getCurrentSsid());
	}

	/**
	 * Forgets and removes every saved entry whose ssid differs from exceptedSsid; a null
	 * exceptedSsid forgets them all.
	 */
	private void removeStaleExcept(String exceptedSsid) {
		if (null != savedWifis) {
			Iterator<WifiVo> iterator = savedWifis.iterator();
			while (iterator.hasNext()) {
				WifiVo wifi = iterator.next();
				if (null == wifi) {
					continue;
				}
				if (null == exceptedSsid || !exceptedSsid.equals(wifi.ssid)) {
					forgetWifi(wifi);
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Forgets wifi
	 *
	 * @param wifiVo
	 * 		wifi to forget
	 */
	public final void forgetWifi(WifiVo wifiVo) {
		// Removes the system's saved network for the ssid, then writes priority -1 to every listed
		// item with that ssid so none keeps a dead networkId.
		if (null == wifiVo) {
			return;
		}
		WifiController.getInstance().removeSavedNetwork(wifiVo.ssid);
		wifiVo.priority = -1;
		updateNetworkIds(wifiVo);
	}

	/**
	 * Order matters: the state is reset before the target's saved network is removed and the
	 * groups refreshed. The groups go back to a full copy, so the target shows up in the list
	 * again.
	 */
	private void abortConnect() {
		connectState = 1;
		if (null != targetWifi) {
			WifiController.getInstance().removeSavedNetwork(targetWifi.ssid);
		}
		manualConnect = false;
		refreshGroups();
		if (null != targetWifi) {
			notifyConnectResult(targetWifi.ssid, false);
		}
	}

	/**
	 * Needs state COMPLETED and a nonzero IP address. In state 22 the connection is handled again
	 * only when the system ssid differs from currentWifi's, so repeated events for the same
	 * network do nothing.
	 */
	private void checkConnected(SupplicantState supplicantState, WifiInfo wifiInfo) {
		if (enabled && null != supplicantState && null != wifiInfo && supplicantState == SupplicantState.COMPLETED) {
			int address = wifiInfo.getIpAddress();
			if (address != 0) {
				if (connectState != 22) {
					handleConnected();
				} else if (null != currentWifi && null != currentWifi.ssid) {
					String connectedSsid = WifiController.getInstance().getCurrentSsid();
					if (!currentWifi.ssid.equals(connectedSsid)) {
						handleConnected();
					}
				}
			}
		}
	}

	/**
	 * Records the connected wifi and updates the lists, then starts the delayed work: forgetting
	 * stale carrier wifis after 3 s, the portal and online checks after 3 s, and the password
	 * share upload after 3 s. connectState becomes 22 first so checkConnected and onIntResult do
	 * not run this again.
	 */
	private void handleConnected() {
		connectState = 22;
		manualConnect = false;
		final String finalConnectedSsid = WifiController.getInstance().getCurrentSsid();
		if (ConfigFlags.enabled) {
			Logger.logDebug("WifiConnectManager.handleWifiConnectedState()  #  finalConnectedSsid = " + finalConnectedSsid);
		}
		boolean targetConnected;
		if (null != targetWifi) {
			// A target that did not end up connected is added to failedWifis, and currentWifi is
			// taken from the list by the real ssid.
			if (null == finalConnectedSsid || !finalConnectedSsid.equals(targetWifi.ssid)) {
				targetConnected = false;
				if (null != failedWifis) {
					failedWifis.add(targetWifi);
				}
				currentWifi = getWifiBySsid(finalConnectedSsid);
			} else {
				targetConnected = true;
				currentWifi = targetWifi;
			}
		} else {
			targetConnected = false;
			currentWifi = getWifiBySsid(finalConnectedSsid);
		}
		// A network missing from the list gets an item built from WifiInfo; level -1 marks it as
		// unknown.
		if (null == currentWifi) {
			currentWifi = new WifiVo();
			currentWifi.ssid = finalConnectedSsid;
			currentWifi.bssid = WifiController.getInstance().getWifiInfo().getBSSID();
			currentWifi.address = getSignalLabel(WifiManager.calculateSignalLevel(WifiController.getInstance().getWifiInfo().getRssi(), 4));
			currentWifi.level = -1;
		}
		WifiInfo wifiInfo = WifiController.getInstance().getWifiInfo();
		// priority holds the system networkId, which disconnectCurrent later disables.
		currentWifi.priority = null != wifiInfo ? wifiInfo.getNetworkId() : -1;
		// Only items with width 1 are kept in savedWifis, so they can be forgotten once another
		// network is in use.
		if (null != savedWifis && currentWifi.width == 1 && !containsSaved(currentWifi)) {
			savedWifis.add(currentWifi);
		}

		updateNetworkIds(currentWifi);

		// Moves the item into the free group before removeWifi, so the stored groups have it in
		// the free group while the shown list omits it.
		migrateToFreeGroup(currentWifi);

		/* remove current wifi of where it is */
		removeWifi(currentWifi.ssid);

		callback.onWifiConnected(currentWifi);

		SdkManager.getInstance().mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeStaleWifis();
			}
		}, 3000L);

		// The online checks run on a worker that sleeps 3 s, then act only if currentWifi is still
		// the system's ssid. An item whose level equals the plugin's ready status also gets
		// onPortalDetected, when the plugin is enabled.
		if ((!manualConnect || currentWifi.width == 0) && null != currentWifi) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (enabled && null != currentWifi && null != currentWifi.ssid && currentWifi.ssid.equals(WifiController.getInstance().getCurrentSsid())) {
						if (currentWifi.level == WifiPluginManager.getInstance().getStatusReady()) {
							final boolean pluginEnabled = WifiPluginManager.getInstance().isEnabled();
							SdkManager.getInstance().mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (enabled && null != currentWifi && null != currentWifi.ssid && currentWifi.ssid.equals(WifiController.getInstance().getCurrentSsid()) && pluginEnabled) {
										callback.onPortalDetected();
									}
								}
							});
						}
						SdkManager.getInstance().mainHandler.post(new Runnable() {
							@Override
							public void run() {
								new ResponseCheck();
								ResponseCheck.BooleanCallback callback = new ResponseCheck.BooleanCallback() {
									@Override
									public void onResult(boolean isOnline) {
										// The result is dropped if the wifi changed while the
										// request was running.
										if (enabled && null != currentWifi && null != currentWifi.ssid && currentWifi.ssid.equals(WifiController.getInstance().getCurrentSsid())) {
											WifiConnectManager.this.callback.onNetworkStatus(isOnline);
										}
									}
								};
								// network check request with a 3 second timeout and one retry
								com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(ServerUrl.resolve(StringDecoder.decode(UrlConstants.NETWORK_CHECK_URL)),
										new ResponseCheck.ContainsResponseListener(callback), new ResponseCheck.CheckErrorListener(callback));
								// 3000 ms timeout, one retry, backoff multiplier 1.0, as
								// DefaultRetryPolicy defines its arguments.
								request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(3000, 1, 1.0F));
								RequestHelper.getRequestQueue().add(request);
							}
						});
					}
				}
			});
		}

		// The upload only happens when the target itself connected with a non-empty password and
		// the item's flags is 1; the intent handler resets flags to 0 on a disconnect.
		if (targetConnected && !TextUtils.isEmpty(targetWifi.password) && null != currentWifi) {
			if (ConfigFlags.enabled) {
				Logger.logDebug("WifiConnectManager.uploadWifiPasswordIfCanShare()  #  curWifiVo.canShare === " + currentWifi.flags);
			}
			if (currentWifi.flags == 1) {
				SdkManager.getInstance().mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// currentWifi is read 3 s later, so the upload goes to whatever wifi is
						// current by then.
						final WifiVo wifiVo = currentWifi;
						if (null != wifiVo) {
							TaskExecutor.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									JSONArray bssids = WifiController.getInstance().scanBssidsForSsid(wifiVo.ssid);
									if (null == bssids) {
										bssids = new JSONArray();
									}
									// The bssids found for the ssid are scanned on a worker, and
									// the item's own bssid is added when the JSON text does not
									// contain it yet.
									if (!TextUtils.isEmpty(wifiVo.bssid) && !bssids.toString().contains(wifiVo.bssid)) {
										bssids.put(wifiVo.bssid);
									}
									final JSONArray uploadBSSIDs = bssids;
									SdkManager.getInstance().mainHandler.post(new Runnable() {
										@Override
										public void run() {
											new SharePresenterImpl().upload(wifiVo.ssid, uploadBSSIDs, wifiVo.password, wifiVo.level, wifiVo.securityType);
										}
									});
								}
							});
						}
						TrackingReceiver.getInstance().sendEvent("view_click_share_wifi");
					}
				}, 3000L);
			}
		}

		if (null != currentWifi) {
			notifyConnectResult(currentWifi.ssid, true);
		}
	}

	/**
	 * Writes vo's priority to the first item with the same ssid in each group, so copies in both
	 * groups get the new networkId.
	 */
	private synchronized void updateNetworkIds(WifiVo vo) {
		if (null == vo || null == wifiMap) {
			return;
		}
		Collection<List<WifiVo>> groups = wifiMap.values();
		for (List<WifiVo> group : groups) {
			for (WifiVo wifi : group) {
				if (null == wifi || null == wifi.ssid) {
					continue;
				}
				if (wifi.ssid.equals(vo.ssid)) {
					wifi.priority = vo.priority;
					if (ConfigFlags.enabled) {
						Logger.logDebug("WifiConnectManager.setNetworkId2MapWifiItems()  #  set " + wifi.ssid + " 's networkId = " + wifi.priority);
					}
					break;
				}
			}
		}
	}

	/**
	 * Gets wifi item by ssid.
	 *
	 * @param ssid
	 * 		ssid
	 * @return wifi found, otherwise return null
	 */
	public final synchronized WifiVo getWifiBySsid(String ssid) {
		if (null != wifiMap) {
			Collection<List<WifiVo>> groups = wifiMap.values();
			for (List<WifiVo> group : groups) {
				if (null == group) {
					continue;
				}
				for (WifiVo wifi : group) {
					if (null == wifi) {
						continue;
					}
					// Compares through each item's ssid, so the argument may be null.
					if (wifi.ssid.equals(ssid)) {
						return wifi;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Moves a wifi with store data from the other group to the top of the free group.
	 */
	private synchronized void migrateToFreeGroup(WifiVo currentWifiVo) {
		// Only items with a non-blank province move, and nothing changes if the ssid is already in
		// the free group.
		if (null == wifiMap || null == currentWifiVo || !SdkUtils.isNotBlank(currentWifiVo.province)) {
			return;
		}
		if (ConfigFlags.enabled) {
			Logger.logWarn("WifiConnectManager.migrateWifi2FreeGroup()");
		}
		boolean removed = false;
		Set<String> keys = wifiMap.keySet();
		for (String key : keys) {
			if (key.equals(TextConfig.getInstance().wifiListFreeLabel)) {
				List<WifiVo> list = wifiMap.get(key);
				if (null == list) {
					continue;
				}
				for (WifiVo wifi : list) {
					if (null == wifi) {
						continue;
					}
					if (wifi.ssid.equals(currentWifiVo.ssid)) {
						/* already in free group */
						return;
					}
				}
			}
			// The other group is found by this resource string, while groupWifis names it with
			// TextConfig's label.
			if (key.equals(SdkManager.getInstance().getContext().getString(ResourceIds.Strings.lorleza_sdk_label_wifi_list_other))) {
				List<WifiVo> list = wifiMap.get(key);
				if (null == list) {
					continue;
				}
				for (WifiVo wifi : list) {
					if (null == wifi) {
						continue;
					}
					if (wifi.ssid.equals(currentWifiVo.ssid)) {
						// The break right after the removal keeps the iterator from being used
						// again; an emptied group is dropped.
						list.remove(wifi);
						if (list.size() == 0) {
							wifiMap.remove(key);
						}
						removed = true;
						break;
					}
				}
				if (removed) {
					break;
				}
			}
		}

		if (removed) {
			if (null != ssidBlacklist) {
				ssidBlacklist.remove(currentWifiVo.ssid);
			}
			// The moved item loses its blacklist entry and speed flag, gets a fixed free icon and
			// is placed at index 0, at the top of the free group.
			currentWifiVo.speed = 0;
			currentWifiVo.frequency = ResourceIds.Drawable2.lorleza_sdk_icon_signal_free_3;
			String groupKey = TextConfig.getInstance().wifiListFreeLabel;

			List<WifiVo> freeList = wifiMap.get(groupKey);
			if (null == freeList) {
				freeList = new ArrayList<>();
				wifiMap.put(groupKey, freeList);
			}
			freeList.add(0, currentWifiVo);

			if (ConfigFlags.enabled) {
				Logger.logInfo("WifiConnectManager.migrateWifi2FreeGroup()  #  Wifi [" + currentWifiVo.ssid + "] has migrated to '" + groupKey + "'");
			}
		}
	}

	@Override
	public final void onIntResult(int result) {
		if (ConfigFlags.enabled && null != targetWifi) {
			Logger.logWarn("WifiConnectManager.onResult()  #  online wifi(" + targetWifi.ssid + ") result: " + result);
		}
		if (ConfigFlags.enabled) {
			Logger.logDebug("WifiConnectManager.handleWifiOnlineResult()  #  result = " + result);
		}
		// Codes 1 and 1002 count as online: the connection is handled here unless the user started
		// it or state 22 already did.
		if (result == 1 || result == 1002) {
			if (!manualConnect && connectState != 22) {
				handleConnected();
			}
		} else {
			// A failed code while wifi is not connected retries once. retryCount goes from 0 to 1
			// here, so the next failure falls to the else branch and is reported.
			if (retryCount <= 0
					&& !WifiController.getInstance().isWifiConnected()) {
				if (ConfigFlags.enabled) {
					Logger.logInfo("WifiConnectManager.handleWifiOnlineResult()  #  " + retryCount + ". retry to connect wifi...");
				}
				if (null != targetWifi) {
					// The two string constants differ, so this condition is true and the retry
					// toast shows whenever a target is set.
					if (!"release".equals("debug")) {
						SdkUtils.showToast("Retry to connect wifi(" + retryCount + "): " + targetWifi.ssid, Toast.LENGTH_LONG);
					}
				}
				++retryCount;
				connectTargetWifi();
			} else {
				if (null != callback) {
					callback.onOnlineResult(result);
				}
				// Codes 1020 and 1019 also refresh the groups so the hidden wifi shows again. Any
				// final failure clears the manual flag and returns the state to 1.
				if (result == 1020
						|| result == 1019) {
					refreshGroups();
				}
				manualConnect = false;
				connectState = 1;
			}
		}
	}

	@Override
	public final void onFinished() {
		// Forgets saved carrier wifis other than the target.
		if (null != targetWifi) {
			removeStaleExcept(targetWifi.ssid);
		}
		// A reconnect asked for by disconnectCurrent connects the target again once its bssid is
		// known. For height 1 the worker polls up to ten times, one second apart, and stops if
		// disabled, then connects on the main thread. Other targets connect right away.
		if (reconnectOnly && null != targetWifi && null != targetWifi.bssid) {
			if (targetWifi.height == 1) {
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// wait up to ten seconds for the wifi before connecting again
						for (int i = 10; i > 0; i--) {
							if (WifiController.isWifiReady()) {
								break;
							}
							if (!enabled) {
								return;
							}
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						SdkManager.getInstance().mainHandler.post(new Runnable() {
							@Override
							public void run() {
								WifiConnectManager.getInstance().connectTargetWifi();
							}
						});
					}
				});
			} else {
				getInstance().connectTargetWifi();
			}
		} else {
			// Without a reconnect nothing is connected, so currentWifi is cleared and the full
			// list shown.
			currentWifi = null;
			refreshGroups();
		}
	}

	@Override
	public final void onCompleted() {
		if (ConfigFlags.enabled) {
			Logger.logDebug("WifiConnectManager.onCarrierWifiOffline()");
		}
	}

	@Override
	public final void onStringResult(String result) {
		if (ConfigFlags.enabled) {
			Logger.logDebug("WifiConnectManager.onNetworkCheckResult()  #  networkStatus: " + result);
		}
		// portal reports a portal, block reports offline, and an empty result reports online;
		// other values raise no callback.
		if ("portal".equals(result)) {
			callback.onPortalDetected();
		} else if ("block".equals(result)){
			callback.onNetworkStatus(false);
		} else if ("".equals(result)){
			callback.onNetworkStatus(true);
		}
	}

	@Override
	public final void onBooleanResult(boolean isSecure) {
		if (ConfigFlags.enabled) {
			Logger.logDebug("WifiConnectManager.onSecurityCheckResult()  #  isSecure: " + isSecure);
		}
		// Shows the not-secure toast only when a context is available.
		if (!isSecure) {
			Context context = SdkManager.getInstance().getContext();
			if (null != context) {
				String content = context.getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_is_not_secure);
				SdkUtils.showToast(content, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Only logs the result.
	 */
	private static void notifyConnectResult(String ssid, boolean isConnectSuccessfully) {
		if (ConfigFlags.enabled) {
			Logger.logDebug("WifiConnectManager.notifyWifiConnectResult()  #  ssid = " + ssid + ", isConnectSuccessfully = " + isConnectSuccessfully);
		}
	}

	/**
	 * Default observer that ignores every event, so callback is never null and needs no null check
	 * before each call.
	 */
	public static final class NoOpCallback implements WifiConnectCallback {

		@Override
		public final void onWifiSwitching(String ssidToConnect) {

		}

		@Override
		public final void onPasswordVerifying(WifiVo wifiVo) {

		}

		@Override
		public final void onGroupsUpdated(
				LinkedHashMap<String, List<WifiVo>> wifiGroups) {

		}

		@Override
		public final void onGroupsChanged(
				LinkedHashMap<String, List<WifiVo>> wifiGroups) {

		}

		@Override
		public final void onDisconnected() {

		}

		@Override
		public final void onWifiStateUpdated(WifiVo wifiVo) {

		}

		@Override
		public final void onWifiConnected(WifiVo connectedWifi) {

		}

		@Override
		public final void onScanStarted() {

		}

		@Override
		public final void onConnectFailed() {

		}

		@Override
		public final void onCountChanged(int totalFreeCount) {

		}

		@Override
		public final void onNetworkStatus(boolean success) {

		}

		@Override
		public final void onPortalDetected() {

		}

		@Override
		public final void onStateConnecting() {

		}

		@Override
		public final void onStateScanning() {

		}

		@Override
		public final void onStateIdle() {

		}

		@Override
		public final void onStateOff() {

		}

		@Override
		public final void onOnlineResult(int result) {

		}

		@Override
		public final void onFreeWifiUnavailable() {

		}
	}
}
