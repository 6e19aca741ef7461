/*
 * Runs the SDK from one singleton: start stores the host's application context, status listener
 * and app key, then on the work thread negotiates with the server, restores saved sessions and
 * fetches carrier data. Only a successful negotiate sets running, and login refuses to work until
 * then. login and logout go from an SSID to its carrier entry, carrier id and portal
 * authenticator, keeping NetworkStatus, SessionManager and the stored portal session in step.
 * queryAccessPoints matches scan results against the server's access point data, falling back to
 * saved records, and reports which networks are usable.
 */
package com.lorleza.wlan.sdk.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorleza.wlan.sdk.api.AccessPoint;
import com.lorleza.wlan.sdk.api.MerchantInfo;
import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.api.SdkApi.StatusCode;
import com.lorleza.wlan.sdk.cache.WifiRecordDatabase;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.device.NetworkStatus;
import com.lorleza.wlan.sdk.device.WlanState;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.server.SdkSession;
import com.lorleza.wlan.sdk.session.SessionManager;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's engine: start, carrier login and logout, the access point query, and the device facts
 * the server hears of. Work runs on three handler threads: the SDK's own, config (logins) and
 * report (logouts).
 */
public class DeviceInfo {
	/**
	 * Order matters: toMerchantInfo copies index 0 into storeName through index 13 into
	 * serviceModelId, so adding or moving a name here means changing those assignments too.
	 */
	private static final String[] MERCHANT_FIELDS = {"storeName", "storePhone", "storeAddr", "category",
			"scene", "sceneStrategy", "sceneType", "location", "logoUrl", "serviceUrl", "serviceImageUrl",
			"serviceType", "apCertification", "serviceModelId"};

	/**
	 * Filled only by startHandlerThreads: index 0 backs the work handler, 1 the config handler, 2
	 * the report handler.
	 */
	public static final List<HandlerThread> handlerThreads = new ArrayList<HandlerThread>();
	private static Handler workHandler;
	private static Handler configHandler;
	private static Handler reportHandler;
	private static String deviceId;
	private static volatile DeviceInfo instance;

	/**
	 * Set by start and read from the handler threads and the receiver; null until a start brings a
	 * Context.
	 */
	private volatile Context context;
	/** The status listener of each host that started the SDK. */
	private final List<SdkApi.AuthListener> listeners = new CopyOnWriteArrayList<SdkApi.AuthListener>();
	private volatile boolean running;
	/** The host's app key, sent to the server. */
	public String partnerId = "";
	public String deviceUuid;
	public int signalStrength;
	public boolean wifiEnabled;
	/** Follows the device's Wi-Fi: off the carrier's network, the sessions pause. */
	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread, so the status check and the session pause move to
			// the work thread, where they queue in order with start's work.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					NetworkStatus.getInstance().refreshStatus();
					if (!NetworkStatus.getInstance().isCarrierAvailable()) {
						SessionManager.getInstance().pauseAllSessions();
					}
				}
			});
		}
	};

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

	public static synchronized void startHandlerThreads() {
		// Repeatable: the loop only tops the list up to three threads, named WLANSDK-0 to
		// WLANSDK-2, and the handlers are bound once, so later calls from getHandler and
		// sendLogout create nothing new.
		while (handlerThreads.size() < 3) {
			HandlerThread thread = new HandlerThread("WLANSDK-" + handlerThreads.size());
			thread.start();
			handlerThreads.add(thread);
		}
		if (workHandler == null) {
			workHandler = new Handler(handlerThreads.get(0).getLooper());
			configHandler = new Handler(handlerThreads.get(1).getLooper());
			reportHandler = new Handler(handlerThreads.get(2).getLooper());
		}
	}

	/**
	 * Null until startHandlerThreads has run, since this getter does not start the threads itself.
	 */
	public static Handler getConfigHandler() {
		return configHandler;
	}

	public static Handler getReportHandler() {
		return reportHandler;
	}

	public Handler getHandler() {
		startHandlerThreads();
		return workHandler;
	}

	public Context getContext() {
		return context;
	}

	public boolean isRunning() {
		return running;
	}

	/** Works out the device id once a context is known. */
	public static synchronized void init() {
		Context context = getInstance().context;
		// The id is worked out once; before a start supplies a context it stays null and each
		// later call tries again.
		if (deviceId == null && context != null) {
			deviceId = JsonUtils.getDeviceId(context);
		}
	}

	public static String getDeviceId() {
		init();
		return deviceId;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getSignatureSeed() {
		return partnerId;
	}

	public String getSsid() {
		return DeviceInfo2.getInstance().getSsid();
	}

	private String getOperator() {
		TelephonyManager manager = context == null ? null
				: (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager == null ? null : manager.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	public String getMcc() {
		String operator = getOperator();
		// The operator string is MCC then MNC: "46001" gives MCC "460" and MNC "01"; without a
		// telephony service or operator both are "".
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	public String getMnc() {
		String operator = getOperator();
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	private void refreshDevice() {
		init();
		// deviceUuid is simply the device id; this runs only inside start's posted work, after
		// start has checked that a context is set.
		deviceUuid = deviceId;
		wifiEnabled = WlanState.getInstance().isWifiEnabled();
		// signalStrength is the joined AP's RSSI, or 0 when there is no connection info.
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		signalStrength = manager.getConnectionInfo() == null ? 0 : manager.getConnectionInfo().getRssi();
	}

	/** Hands a status (StatusCode under Keys.STATUS) to the starters' listeners. */
	public void reportStatus(JSONObject status) {
		// Listeners run on the calling thread: the work thread during start, the thread a login
		// runs on during login. The copy-on-write list lets a start add a listener while another
		// thread is iterating.
		for (SdkApi.AuthListener listener : listeners) {
			listener.onLogin(status);
		}
	}

	private void reportStatus(StatusCode code, ArrayList<String> ssids) {
		JSONObject status = new JSONObject();
		try {
			// The enum itself goes under the status key and the list under CARRIERS; a failed put
			// is only logged, and the listeners still get what was built.
			status.put(Keys.STATUS, code);
			if (ssids != null) {
				status.put(Keys.CARRIERS, ssids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportStatus(status);
	}

	/**
	 * Starts the SDK: takes "Context", "Callback" and the app key, negotiates a session with the
	 * server and fetches its data. The outcome reaches callback on the SDK's thread.
	 */
	public void start(final JSONObject params, final SdkApi.AuthCallback callback) {
		if (params != null) {
			Object host = params.opt(com.lorleza.wlan.sdk.constants.Keys.KEY_CONTEXT);
			// Registering only when the application context differs keeps a second start from the
			// same app from adding the receiver twice.
			if (host instanceof Context && context != ((Context) host).getApplicationContext()) {
				context = ((Context) host).getApplicationContext();
				context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
			}
			Object statusListener = params.opt(com.lorleza.wlan.sdk.constants.Keys.KEY_CALLBACK);
			// A listener is added once however often a host starts, and a start without one keeps
			// the earlier listeners; without an app key the previous partnerId stays.
			if (statusListener instanceof SdkApi.AuthListener && !listeners.contains(statusListener)) {
				listeners.add((SdkApi.AuthListener) statusListener);
			}
			partnerId = params.optString(com.lorleza.wlan.sdk.constants.Keys.KEY_APP_KEY, partnerId);
		}
		// No context from this or an earlier start: the failure is reported at once on the
		// caller's thread, while every other outcome arrives on the work thread.
		if (context == null) {
			if (callback != null) {
				callback.onLoginResult(LoginResult.Failed);
			}
			return;
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				LoginResult result = LoginResult.Failed;
				try {
					reportStatus(StatusCode.Initialize, null);
					refreshDevice();
					result = SdkSession.getInstance().negotiate(1, wifiEnabled);
					// Only a successful negotiate sets running; the data request's result is only
					// logged, so a failure there does not change what the callback gets.
					if (result == LoginResult.Success) {
						running = true;
						LoginManager.getInstance();
						SessionManager.getInstance().restoreSessions();
						LoginResult data = SdkSession.getInstance().requestData();
						Log.d("WLANSDK", "Carrier data: " + data);
						ReportManager.getInstance().scheduleRetry(10);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				if (callback != null) {
					callback.onLoginResult(result);
				}
			}
		});
	}

	/**
	 * Logs into the carrier network named under KEY_SSID (the joined one when absent) through its
	 * portal, with the account the server gives, and starts the session.
	 */
	public LoginResult login(JSONObject params) {
		// Refuses until a start has negotiated; the work runs on whatever thread calls, and
		// nothing here posts to a handler.
		if (!running) {
			return LoginResult.Failed;
		}
		try {
			reportStatus(StatusCode.StartConnecting, null);
			// Refreshed first so the carrier lookups below see the current network; with no ssid
			// in the request, the joined network's SSID is used.
			NetworkStatus.getInstance().refreshStatus();
			String ssid = params.optString(com.lorleza.wlan.sdk.constants.Keys.KEY_SSID, getSsid());
			LoginManager manager = LoginManager.getInstance();
			LoginManager.CarrierEntry carrier = manager.findCarrierBySsid(ssid);
			if (carrier == null) {
				return LoginResult.InvalidCarrierId;
			}
			// A carrier network other than the joined one is joined first; on timeout no account
			// is fetched and no portal is tried.
			if (!ssid.equals(getSsid())) {
				reportStatus(StatusCode.Attaching, null);
				if (!attach(ssid)) {
					return LoginResult.AttachNetworkTimeout;
				}
			}
			int carrierId = LoginManager.getCarrierId(ssid, carrier.name);
			String[] account = manager.getAccount();
			// With no stored account the server is asked for one and the manager is read again;
			// the server's failure code is passed on, and Success without an account gives
			// GetAccountFailed.
			if (account == null) {
				LoginResult fetched = SdkSession.getInstance().requestAccount(ssid);
				if (fetched != LoginResult.Success) {
					return fetched;
				}
				account = manager.getAccount();
				if (account == null) {
					return LoginResult.GetAccountFailed;
				}
			}
			LoginManager.CarrierAuthenticator authenticator = LoginManager.getAuthenticator(carrier.portalType, carrierId);
			if (authenticator == null) {
				return LoginResult.InvalidCarrierId;
			}
			reportStatus(StatusCode.Authenticating, null);
			LoginResult result = authenticator.login(account[0], account[1], LoginManager.LoginType.Auto);
			if (result == LoginResult.Success) {
				String session = authenticator.getSessionId();
				// The portal session is stored as carrier_session_ plus the carrier id, so id 7
				// writes carrier_session_7, holding "" when the authenticator has no session id.
				// The lifetime is 0 when the request has none, which the constants call no limit.
				FileStore.write(Keys.CACHE_PREFIX + carrierId, (session == null ? "" : session).getBytes("UTF-8"));
				NetworkStatus.getInstance().setLoggedIn(true);
				SessionManager.getInstance().startSession(ssid, carrier.name,
						params.optInt(com.lorleza.wlan.sdk.constants.Keys.KEY_LIFETIME), 0);
			}
			return result;
		} catch (Throwable t) {
			t.printStackTrace();
			return LoginResult.Failed;
		}
	}

	/** Joins the carrier's open network; false when not on it within ten seconds. */
	private boolean attach(String ssid) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration configuration = new WifiConfiguration();
		configuration.SSID = "\"" + ssid + "\"";
		// An open network with no key management; WifiConfiguration takes the SSID in quotes,
		// hence the added quote marks.
		configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int networkId = manager.addNetwork(configuration);
		// addNetwork gives -1 on failure; the wait still runs, so a join made some other way
		// within the time still counts.
		if (networkId >= 0) {
			manager.enableNetwork(networkId, true);
			manager.reconnect();
		}
		// 100 checks 100 ms apart, about ten seconds, stopping early once the joined SSID matches.
		for (int i = 0; i < 100 && !ssid.equals(getSsid()); i++) {
			JsonUtils.sleep(100);
		}
		return ssid.equals(getSsid());
	}

	/** Logs out of the carrier network the session is on and ends the session. */
	public LoginResult logout(JSONObject params) {
		try {
			NetworkStatus.getInstance().refreshStatus();
			// The session key is the last carrier SSID NetworkStatus saw, kept even after leaving
			// that network, so logout targets the carrier logged into; the joined SSID is only the
			// fallback.
			String ssid = NetworkStatus.getInstance().getSessionKey();
			if (ssid == null) {
				ssid = getSsid();
			}
			LoginManager manager = LoginManager.getInstance();
			LoginManager.CarrierEntry carrier = manager.findCarrierBySsid(ssid);
			if (carrier == null) {
				return LoginResult.InvalidCarrierId;
			}
			int carrierId = LoginManager.getCarrierId(ssid, carrier.name);
			LoginManager.CarrierAuthenticator authenticator = LoginManager.getAuthenticator(carrier.portalType, carrierId);
			if (authenticator == null) {
				return LoginResult.InvalidCarrierId;
			}
			LoginResult result = authenticator.logout();
			if (result == LoginResult.Success) {
				SessionManager sessions = SessionManager.getInstance();
				// Login time, duration and traffic are read before stopSession so the logout
				// report carries the ended session's figures; on any result but Success the
				// session, logged-in flag and stored portal session stay as they were.
				long start = sessions.getLoginTime(ssid);
				long duration = sessions.getSessionDuration(ssid);
				long traffic = sessions.getSessionTraffic(ssid);
				sessions.stopSession(ssid);
				NetworkStatus.getInstance().setLoggedIn(false);
				FileStore.delete(Keys.CACHE_PREFIX + carrierId);
				ReportManager.getInstance().reportLogout(start, result, duration, traffic, 0);
			}
			return result;
		} catch (Throwable t) {
			t.printStackTrace();
			return LoginResult.Failed;
		}
	}

	/** Logs out on the report thread, without a callback. */
	public void sendLogout(final JSONObject params) {
		// Makes sure the threads exist, since reportHandler is null until they do.
		startHandlerThreads();
		reportHandler.post(new Runnable() {
			@Override
			public void run() {
				logout(params);
			}
		});
	}

	/** Tells the server the session goes on (time reminder). */
	public void sendReminder() {
		// Session key and carrier name come from NetworkStatus and are null while no carrier
		// network has been seen.
		SdkSession.getInstance().sendNotification(NetworkStatus.getInstance().getSessionKey(),
				NetworkStatus.getInstance().getCarrierName(), 1);
	}

	public boolean isNetworkAvailable() {
		return LoginManager.getInstance().isInternetReachable();
	}

	/**
	 * The access points of the scan list (KEY_SCAN_LIST) that the server knows, with its data.
	 * Without the server, the records of earlier answers stand in.
	 */
	public ArrayList<AccessPoint> queryAccessPoints(JSONObject params) throws JSONException {
		ArrayList<AccessPoint> result = new ArrayList<AccessPoint>();
		Object list = params.opt(com.lorleza.wlan.sdk.constants.Keys.KEY_SCAN_LIST);
		// A missing or non-List scan list, or no context yet, gives an empty list and no status;
		// items that are not ScanResult are skipped.
		if (!(list instanceof List) || context == null) {
			return result;
		}
		ArrayList<ScanResult> scans = new ArrayList<ScanResult>();
		ArrayList<JSONObject> query = new ArrayList<JSONObject>();
		for (Object item : (List<?>) list) {
			if (item instanceof ScanResult) {
				ScanResult scan = (ScanResult) item;
				JSONObject ap = new JSONObject();
				ap.put(Keys.SSID, scan.SSID);
				ap.put(Keys.BSSID, scan.BSSID);
				ap.put(Keys.LEVEL, scan.level);
				// Each query entry carries the scan's SSID, BSSID, level and 0 to 3 security code;
				// the scans themselves are kept in order for building the answer.
				ap.put(Keys.TYPE, DeviceInfo2.getInstance().toSecurityCode(String.valueOf(scan.capabilities)));
				scans.add(scan);
				query.add(ap);
			}
		}
		if (scans.isEmpty()) {
			return result;
		}
		WifiRecordDatabase database = WifiRecordDatabase.getInstance(context);
		HashMap<String, JSONObject> known = new HashMap<String, JSONObject>();
		boolean business = params.optBoolean(com.lorleza.wlan.sdk.constants.Keys.KEY_QUERY_BUSINESS_DATA);
		// On success WlanState.queriedAps is read as the server's entries: each is keyed by BSSID
		// and saved as a record whose LEVEL is the server's quality and whose REMARK is the whole
		// entry as text.
		if (SdkSession.getInstance().queryApData(query, business) == LoginResult.Success) {
			HashMap<String, JSONObject> records = new HashMap<String, JSONObject>();
			for (JSONObject ap : WlanState.getInstance().queriedAps) {
				String bssid = ap.optString(Keys.BSSID);
				known.put(bssid, ap);
				JSONObject record = new JSONObject();
				record.put(Keys.BSSID, bssid);
				record.put(Keys.SSID, ap.optString(Keys.SSID));
				record.put(Keys.TYPE, ap.optInt(Keys.TYPE));
				record.put(Keys.LEVEL, ap.optInt("quality"));
				record.put(Keys.COUNT, ap.optInt(Keys.COUNT));
				record.put(Keys.REMARK, ap.toString());
				records.put(bssid, record);
			}
			database.saveRecords(records);
		} else {
			// Without the server the saved records stand in: each REMARK is parsed back into the
			// entry it came from, and unreadable ones are dropped.
			for (JSONObject record : database.loadRecords().values()) {
				JSONObject ap = JsonUtils.parse(record.optString(Keys.REMARK));
				if (ap != null) {
					known.put(record.optString(Keys.BSSID), ap);
				}
			}
		}
		ArrayList<String> carrierSsids = new ArrayList<String>();
		ArrayList<String> commerceSsids = new ArrayList<String>();
		for (ScanResult scan : scans) {
			// Matching is by exact BSSID string, so scanned APs the server does not know are left
			// out, and the answer keeps the scan's order.
			JSONObject cloud = known.get(scan.BSSID);
			if (cloud == null) {
				continue;
			}
			AccessPoint ap = new AccessPoint();
			ap.ssid = scan.SSID;
			ap.bssid = scan.BSSID;
			ap.level = scan.level;
			ap.securityType = DeviceInfo2.getInstance().toSecurityCode(String.valueOf(scan.capabilities));
			// calculateSignalLevel(level, 5) buckets dBm into 0 to 4; apType copies the server's
			// type.
			ap.wifiLevel = WifiManager.calculateSignalLevel(scan.level, 5);
			ap.quality = cloud.optInt("quality");
			ap.wifiType = cloud.optInt(Keys.TYPE);
			ap.apType = ap.wifiType;
			ap.connectable = cloud.optBoolean("connectable");
			ap.connectedSuccTimes = cloud.optInt(Keys.COUNT);
			ap.priority = cloud.optInt("priority");
			ap.score = cloud.optInt("score");
			JSONObject merchant = cloud.optJSONObject("merchant");
			if (merchant != null) {
				ap.merchantInfo = toMerchantInfo(merchant);
			}
			result.add(ap);
			// Connectable APs are split by whether LoginManager knows their SSID as a carrier's.
			if (ap.connectable) {
				boolean carrier = LoginManager.getInstance().findCarrierBySsid(ap.ssid) != null;
				(carrier ? carrierSsids : commerceSsids).add(ap.ssid);
			}
		}
		// One status per query: only carrier SSIDs gives AvailableCarrier, only others
		// AvailableCommerce, both AvailableAll; carrier SSIDs come first in the list, and no
		// connectable AP means no status.
		if (!carrierSsids.isEmpty() || !commerceSsids.isEmpty()) {
			ArrayList<String> all = new ArrayList<String>(carrierSsids);
			all.addAll(commerceSsids);
			reportStatus(carrierSsids.isEmpty() ? StatusCode.AvailableCommerce
					: commerceSsids.isEmpty() ? StatusCode.AvailableCarrier : StatusCode.AvailableAll, all);
		}
		return result;
	}

	private static MerchantInfo toMerchantInfo(JSONObject json) {
		MerchantInfo info = new MerchantInfo();
		String[] values = new String[MERCHANT_FIELDS.length];
		for (int i = 0; i < values.length; i++) {
			// optString with a null fallback leaves a missing field null instead of "".
			values[i] = json.optString(MERCHANT_FIELDS[i], null);
		}
		info.storeName = values[0];
		info.storePhone = values[1];
		info.storeAddr = values[2];
		info.category = values[3];
		info.scene = values[4];
		info.sceneStrategy = values[5];
		info.sceneType = values[6];
		info.location = values[7];
		info.logoUrl = values[8];
		info.serviceUrl = values[9];
		info.serviceImageUrl = values[10];
		info.serviceType = values[11];
		info.apCertification = values[12];
		info.serviceModelId = values[13];
		return info;
	}
}
