/*
 * Owns a single worker thread that runs a periodic Wi-Fi scan loop, turns the collected results
 * into a sorted list of access points with one entry per SSID, and relays SDK events to one
 * replaceable EventCallback. The loop merges results by BSSID and, every second round, builds the
 * list through DeviceInfo and reports the connectable entries as event 105. StatusListener turns
 * SDK status changes into events 104, 108 and 109, and notifyOnMainThread posts the result
 * callbacks' events to the main looper. The facade sets appContext and callback before starting
 * the SDK.
 */
package com.lorleza.wlan.sdk.scanner;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.lorleza.wlan.sdk.api.AccessPoint;
import com.lorleza.wlan.sdk.api.EventCallback;
import com.lorleza.wlan.sdk.api.MerchantInfo;
import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.SdkApi.AuthListener;
import com.lorleza.wlan.sdk.api.SdkApi.OfflineReason;
import com.lorleza.wlan.sdk.api.SdkApi.StatusCode;
import com.lorleza.wlan.sdk.constants.Keys;
import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.sort.NameSorter;
import com.lorleza.wlan.sdk.sort.ScoreCountSorter;
import com.lorleza.wlan.sdk.sort.ScoreSorter;
import com.lorleza.wlan.sdk.sort.SortStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanManager {
	/**
	 * The default callback, so events emitted before the facade installs its forwarder are
	 * discarded instead of hitting null.
	 */
	public static final class NoOpCallback implements EventCallback {
		@Override
		public final void onEvent(final int event, final JSONObject data) {
			// no-op
		}
	}

	private static final class ScanRunnable implements Runnable {
		/**
		 * A weak reference, so the posted runnable does not by itself keep the manager reachable.
		 */
		private WeakReference<ScanManager> ref;
		public ScanRunnable(ScanManager instance) {
			ref = new WeakReference<ScanManager>(instance);
		}
		@Override
		public final void run() {
			ScanManager ins = ref.get();
			if (ins != null) {
				Process.setThreadPriority(10);
				if (ins.scanning) {
					try {
						List<ScanResult> tmp = DeviceInfo2.getInstance().getScanResults();
						if (tmp != null) {
							for (ScanResult item : tmp) {
								// The first sighting of a BSSID within a two-round window is kept;
								// repeats are ignored until the map is cleared.
								if ((item != null) && (!ins.scanResults.containsKey(item.BSSID))) {
									ins.scanResults.put(item.BSSID, item);
								}
							}
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
					ins.scanRoundCount++;
					// Results accumulate over two rounds before a list is built; with the 5000 ms
					// interval set on start, that is about every 10 s plus scan time.
					if (ins.scanRoundCount % 2 == 0) {
						DeviceInfo2.getInstance();
						JSONObject params = new JSONObject();
						try {
							// The values are copied into a new list, so clearing the map
							// afterwards does not touch the list being processed.
							params.put("ScanList", new ArrayList<ScanResult>(ins.scanResults.values()));
							params.put("QueryBusinessData", true);
							params.put("SortType", "level");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The return value is not used; the host sees the list only through the
						// event 105 that buildResultJson posts.
						ins.buildResultJson(params);
						ins.scanResults.clear();
					}

					// Reposting after each round keeps the loop on the single worker thread, so
					// rounds never overlap; once scanning is false, the next run stops without
					// reposting.
					ins.handler.postDelayed(this, ins.scanIntervalMs);
				}
			}
		}
	}

	/**
	 * Handler on workerThread, shared by the scan loop and ConnectivityCheckTask, so they run one
	 * at a time and a connectivity check delays the next scan round.
	 */
	Handler handler;

	private static final class StatusListener implements AuthListener {
		private WeakReference<ScanManager> ref;

		public StatusListener(ScanManager sm) {
			ref = new WeakReference<ScanManager>(sm);
		}

		@Override
		public final void onLogin(final JSONObject event) {
			ScanManager mgr = ref.get();
			if (mgr != null) {
				// A missing status produces no event.
				StatusCode code = (StatusCode) event.opt(Keys.KEY_STATUS);
				if (code != null) {
					// A StatusCode not listed below keeps resId 0, which matches no case, so
					// nothing is sent.
					int resId = 0;
					if (code == StatusCode.Initialize) {
						resId = 2001;
					} else if (code == StatusCode.Offline) {
						resId = 2002;
					} else if (code == StatusCode.StartConnecting) {
						resId = 2003;
					} else if (code == StatusCode.Attaching) {
						resId = 2004;
					} else if (code == StatusCode.Authenticating) {
						resId = 2005;
					} else if (code == StatusCode.AvailableAll) {
						resId = 3001;
					} else if (code == StatusCode.AvailableCarrier) {
						resId = 3002;
					} else if (code == StatusCode.AvailableCommerce) {
						resId = 3003;
					} else if (code == StatusCode.NotAvailable) {
						resId = 3004;
					}
					switch (resId) {
						case 3001:
						case 3002:
						case 3003:
							// Availability is sent as event 109 with the first SSID, e.g.
							// {"available":3002,"ssid":...}; a missing or empty list sends
							// nothing.
							@SuppressWarnings("unchecked")
							ArrayList<String> ssidList = (ArrayList<String>) event.opt(Keys.KEY_SSID_LIST);
							if (ssidList != null && ssidList.size() > 0) {
								JSONObject json = newJsonEntry("available", resId);
								try {
									json.put("ssid", ssidList.get(0));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// Called directly on whatever thread delivers the status, not
								// through notifyOnMainThread.
								mgr.callback.onEvent(109, json);
							}
							break;
						case 2001:
						case 2003:
						case 2004:
						case 2005:
						case 3004: {
							// For example, Attaching is sent as {"status":2004}.
							JSONObject json = newJsonEntry("status", resId);
							mgr.callback.onEvent(104, json);
							break;
						}
						case 2002: {
							OfflineReason reason = (OfflineReason) event.opt("Info");
							// Offline reasons map to 1038–1041, the codes the login result table
							// skips; an unknown or missing reason is sent as 0.
							int twd = 0;
							if (reason == OfflineReason.OfflineNormal) {
								twd = 1038;
							} else if (reason == OfflineReason.OfflineNetworkBlock) {
								twd = 1039;
							} else if (reason == OfflineReason.OfflineLimitationReached) {
								twd = 1040;
							} else if (reason == OfflineReason.OfflineCarrierPeriod) {
								twd = 1041;
							}
							JSONObject json = newJsonEntry("result", twd);
							mgr.callback.onEvent(108, json);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Set by the facade from the request's "Context"; ConnectivityCheckTask reads it to get DHCP
	 * info.
	 */
	public static Context appContext;

	/**
	 * The facade puts this into start requests as the default "Callback", so SDK status changes
	 * come back through StatusListener.
	 */
	public SdkApi.AuthListener statusListener = new StatusListener(this);
	private boolean scanning;
	/**
	 * Delay between rounds in ms, read at each repost, so a later startScan changes the pace of a
	 * loop that is already running.
	 */
	private long scanIntervalMs;
	private Runnable scanTask = new ScanRunnable(this);
	public EventCallback callback = new NoOpCallback();
	/**
	 * Keyed by BSSID and touched only by the scan loop on the worker thread.
	 */
	private Map<String, ScanResult> scanResults = new HashMap<String, ScanResult>();
	private HandlerThread workerThread = new HandlerThread(getClass().getSimpleName());
	private int scanRoundCount;
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed manager.
	 */
	private static volatile ScanManager instance;

	public static ScanManager getInstance() {
		if (instance == null) {
			synchronized (ScanManager.class) {
				if (instance == null) {
					instance = new ScanManager();
				}
			}
		}

		return instance;
	}

	private ScanManager() {
		workerThread.start();
		// getLooper waits until the thread has prepared its looper, so handler is usable once the
		// constructor returns.
		handler = new Handler(workerThread.getLooper());
	}

	/** Starts the scan loop, one round every intervalMs; a running loop only takes the interval. */
	final synchronized void startScan(long intervalMs) {
		scanIntervalMs = intervalMs;
		if (!scanning) {
			scanning = true;
			handler.post(scanTask);
		}
	}

	 /**
	  * Returns one JSON object per distinct SSID from DeviceInfo's query, or null when params is
	  * null, the query returns null, or anything throws. No SortType or "level" sorts with
	  * ScoreSorter, "ssid" with NameSorter and "qualityLevel" with ScoreCountSorter; any other
	  * string keeps the query order.
	  */
	 public final JSONArray buildResultJson(final JSONObject params) {
        if (params == null) {
            return null;
        }
        try {
            ArrayList<AccessPoint> filteredProbes = DeviceInfo.getInstance().queryAccessPoints(params);
            if (filteredProbes != null) {
                List<String> ret = new ArrayList<String>();
                String sortType = params.optString("SortType", null);
                if (filteredProbes != null) {
                    SortStrategy strategy = null;
                    if (sortType == null) {
                        strategy = new ScoreSorter();
                    }

                    if ("ssid".equals(sortType)) {
                        strategy = new NameSorter();
                    } else if ("level".equals(sortType)) {
                        strategy = new ScoreSorter();
                    } else if ("qualityLevel".equals(sortType)) {
                        strategy = new ScoreCountSorter();
                    }
                    if (strategy != null) {
                        strategy.sort(filteredProbes);
                    }
                }
                boolean returnAll = params.optBoolean("ReturnAllData");
                JSONArray all = new JSONArray();

                for (AccessPoint ap : filteredProbes) {
                    // Only the first access point per SSID after sorting is kept, so the sort
                    // decides which BSSID stands for a network. Unconnectable entries are dropped
                    // unless ReturnAllData is true.
                    if ((ap != null) && (!ret.contains(ap.ssid)) && (returnAll || ap.connectable)) {
                        JSONObject apJson = new JSONObject();
                        try {
                            apJson.put("ssid", ap.ssid);
                            apJson.put("bssid", ap.bssid);
                            apJson.put("quality", ap.quality);
                            apJson.put("wifiType", ap.wifiType);
                            apJson.put("securityType", ap.securityType);
                            apJson.put("wifiLevel", ap.wifiLevel);
                            apJson.put("connectable", ap.connectable);
                            apJson.put("connectedSuccTimes", ap.connectedSuccTimes);

                            MerchantInfo minfo = ap.merchantInfo;
                            if (minfo != null) {
                                apJson.put("storeName", minfo.storeName);
                                apJson.put("storePhone", minfo.storePhone);
                                apJson.put("storeAddr", minfo.storeAddr);
                                apJson.put("category", minfo.category);
                                apJson.put("scene", minfo.scene);
                                apJson.put("sceneStrategy", minfo.sceneStrategy);
                                apJson.put("sceneType", minfo.sceneType);
                                apJson.put("location", minfo.location);
                                apJson.put("logoUrl", minfo.logoUrl);
                                apJson.put("serviceUrl", minfo.serviceUrl);
                                apJson.put("serviceImageUrl", minfo.serviceImageUrl);
                                apJson.put("serviceType", minfo.serviceType);
                                apJson.put("apCertification", minfo.apCertification);
                                apJson.put("serviceModelId", minfo.serviceModelId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        all.put(apJson);
                        ret.add(ap.ssid);
                    }
                }
                ret.clear();

                // Event 105 goes out only while the scan loop runs and only with connectable
                // entries, so a call made before startScan just returns the list.
                if ((scanning) && (all.length() > 0)) {
                    JSONArray connectable = filterConnectable(all);
                    if (connectable.length() > 0) {
                        JSONObject json = new JSONObject();
                        json.put("data", connectable);
                        notifyOnMainThread(105, json);
                    }
                }
                return all;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Reduces each connectable entry to ssid, bssid and securityType for the event payload; an
	 * entry without "connectable" counts as false.
	 */
	private static JSONArray filterConnectable(final JSONArray input) {
		JSONArray ret = new JSONArray();
		int len = input.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = input.optJSONObject(i);
			if ((item == null) || (!item.optBoolean("connectable"))) {
				continue;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("ssid", item.optString("ssid"));
				json.put("bssid", item.optString("bssid"));
				json.put("securityType", item.optString("securityType"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ret.put(json);
		}
		return ret;
	}

	/**
	 * Builds a one-key object; if put throws JSONException, the failure is logged and the object
	 * comes back empty.
	 */
	static JSONObject newJsonEntry(final String key, final Object value) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Null capabilities give 0 without touching DeviceInfo2.
	 */
	public static int parseSecurityType(final String capabilities) {
		if (capabilities == null) {
			return 0;
		}
		return DeviceInfo2.getInstance().toSecurityCode(capabilities);
	}

	/**
	 * Runs host callbacks for events 102, 103 and 105–107 on the main looper. callback is read when the post
	 * runs, so a replacement made in between receives the event.
	 */
	final void notifyOnMainThread(final int event, final JSONObject attrs) {
		// Creates a new main-looper Handler on each call; all posts share the main queue, so posts
		// made from one thread run in order.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public final void run() {
				if (callback != null) {
					callback.onEvent(event, attrs);
				}
			}
		});
	}
}
