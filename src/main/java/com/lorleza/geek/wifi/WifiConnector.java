/*
 * Finds, joins and then checks Wifi access points, keeping a process-wide singleton that holds
 * state between those steps. findAvailableAps scans twice for the requested SSIDs and splits the
 * matches into open and secured networks. Open ones become AccessPoint entries directly, and
 * DeviceInfo resolves the secured ones. connectAp joins an open network through WifiManager and
 * polls for the link, or passes a secured one to DeviceInfo.login. startDetection probes two URLs
 * in the background, and a shared NetworkStateCallback turns their answers into a portal or
 * no-network notification, recording BSSID/SSID pairs that removeConnected later uses to drop
 * access points; ReconnectTask periodically deletes saved configurations listed in
 * pendingRemovals.
 */
package com.lorleza.geek.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lorleza.geek.scene.ResourceIds;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.geek.upload.WifiController;
import com.lorleza.lib.util.ByteStringDecoder;
import com.lorleza.lib.task.TaskExecutor;
import com.lorleza.wlan.sdk.api.AccessPoint;
import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.engine.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to connect to Wifi access points.
 */
public class WifiConnector {

    /**
     * Receives the outcome of a connection attempt; ConnectAuthCallback calls it with a JSON
     * object holding one status code.
     */
    public interface ConnectCallback {
        void onConnect(JSONObject connectInfo);
    }

    /**
     * Target of notifyStatus, registered through the public reportCallback field.
     */
    public interface ReportCallback {
        void onReport(JSONObject reportInfo);
    }


    /**
     * Receives each detectNetworkType result as JSON with one integer. It is 1 when a 200 body
     * contained a marker, 2 on a redirect or a 200 body without one, and 0 otherwise.
     */
    public interface NetworkStateListener {
        void onNetworkState(JSONObject networkInfo);
    }

    public interface JsonResultListener {
        void onResult(JSONObject jsonObject);
    }

    /**
     * Self-rescheduling job that removes saved configurations listed in pendingRemovals. It holds
     * the connector only through a weak reference, so once the connector is collected, run returns
     * without reposting and the cycle ends.
     */
    private static final class ReconnectTask implements Runnable {
        WeakReference<WifiConnector> ownerRef;

        public ReconnectTask(WifiConnector owner) {
            this.ownerRef = new WeakReference<WifiConnector>(owner);
        }

        @Override
        public final void run() {
            WifiConnector owner = ownerRef.get();
            if (owner != null) {
                try {
                    // While suspended, nothing is removed, but the task still reposts itself
                    // below.
                    if (!owner.suspended) {
                        String currentSsid = WifiController.getInstance().getCurrentSsid();
                        String currentBssid = WifiController.getInstance().getCurrentBssid();
                        // True when the device is currently on one of the pending networks,
                        // matched by BSSID key or by SSID value. In that case the removals are
                        // left untouched for a later run.
                        boolean needReconnect = !owner.pendingRemovals.isEmpty()
                                && ((currentBssid != null && owner.pendingRemovals
                                        .containsKey(currentBssid) || (currentSsid != null && owner.pendingRemovals
                                        .containsValue(currentSsid))));
                        if (!needReconnect && owner.pendingRemovals != null && !owner.pendingRemovals.isEmpty()) {
                            for (Map.Entry<String, String> pendingRemoval : owner.pendingRemovals.entrySet()) {
                                String ssid = pendingRemoval.getValue();
                                // Only networks other than the one currently joined are removed;
                                // the current SSID is read again for each entry.
                                if (!ssid.equals(WifiController.getInstance().getCurrentSsid())) {
                                    WifiController controller = WifiController.getInstance();
                                    String bssid = pendingRemoval.getKey();
                                    try {
                                        // Fetches the system WifiManager lazily when the
                                        // controller has none yet; without a context, the entry is
                                        // skipped.
                                        if (controller.wifiManager == null) {
                                            Context context = InitManager.getInstance().context;
                                            if (context != null) {
                                                controller.wifiManager = (WifiManager) context.getSystemService("wifi");
                                            }
                                        }
                                        if (controller.wifiManager != null && (ssid != null || bssid != null)) {
                                            List<WifiConfiguration> configuredNetworks = controller.wifiManager
                                                    .getConfiguredNetworks();
                                            if (configuredNetworks != null) {
                                                for (WifiConfiguration configuration : configuredNetworks) {
                                                    // A saved configuration matches by unquoted SSID or
                                                    // by case-insensitive BSSID, and only the first
                                                    // match is handled before breaking out.
                                                    if (configuration != null && (configuration.SSID != null
                                                            && WifiController.stripQuotes(configuration.SSID).equals(ssid)
                                                            || configuration.BSSID != null
                                                            && configuration.BSSID.equalsIgnoreCase(bssid))) {
                                                        // If removal succeeds, the change is persisted. If
                                                        // the system refuses, the network is disabled and
                                                        // the device disconnected instead.
                                                        if (controller.wifiManager.removeNetwork(configuration.networkId)) {
                                                            controller.wifiManager.saveConfiguration();
                                                            break;
                                                        }
                                                        controller.wifiManager.disableNetwork(configuration.networkId);
                                                        controller.wifiManager.disconnect();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Throwable e) {
                                        // A failure on one entry is only printed, and the loop
                                        // continues with the next entry.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The map is cleared after a single pass whether or not each removal
                            // succeeded, so each entry is attempted at most once.
                            owner.pendingRemovals.clear();
                        }
                    }
                    // 2 分钟检查一次
                    if (InitManager.getInstance().getFourthHandler() != null) {
                        // Reposts itself with a delay of 2 * 60 * 1000 = 120000 ms; if the handler
                        // is null, the periodic check stops.
                        InitManager.getInstance().getFourthHandler().postDelayed(this, 2 * 60 * 1000);
                    }
                } catch (Throwable e) {
                    // Any failure still schedules the next check, so one exception does not end
                    // the cycle.
                    if (InitManager.getInstance().getFourthHandler() != null) {
                        InitManager.getInstance().getFourthHandler().postDelayed(this, 2 * 60 * 1000);
                    }
                }
            }
        }

    }

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile WifiConnector instance = null;

    /**
     * Login listener that ignores every login result it receives.
     */
    public static SdkApi.AuthListener noopListener = new SdkApi.AuthListener() {
        @Override
        public final void onLogin(JSONObject loginInfo) {
        }
    };

    /**
     * Checked by ReconnectTask on each run; while true, the removal pass is skipped.
     */
    public boolean suspended = false;

    public ReportCallback reportCallback;

    public boolean busy = false;

    /**
     * Bound to this connector only through a weak reference, so posting it elsewhere does not keep
     * the connector alive.
     */
    public Runnable reconnectTask = new ReconnectTask(this);
    // Mapping from BSSID to SSID object
    public Map<String, String> authenticatedNetworks = new HashMap<String, String>();
    /**
     * Keyed by BSSID with the SSID as value, which is how ReconnectTask reads it; it is emptied
     * after each removal pass.
     */
    public HashMap<String, String> pendingRemovals = new HashMap<String, String>();

    private WifiConnector() {

    }

    /**
     * Wraps the status in a one-entry JSON object under the status key; without a reportCallback,
     * the status is dropped. NetworkStateCallback reports 4005 through here.
     */
    public final void notifyStatus(int status) {
        if (reportCallback != null) {
            JSONObject jsonObject = JsonUtils.toJson(ReportKeys.KEY_STATUS, status);
            reportCallback.onReport(jsonObject);
        }
    }

    /**
     * Creates the single connector lazily. The outer null check avoids locking once it exists, and
     * the inner one stops two racing threads from both constructing it.
     */
    public static WifiConnector getInstance() {
        if (instance == null) {
            synchronized (WifiConnector.class) {
                if (instance == null) {
                    instance = new WifiConnector();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, when ssidList is null or empty or no scan result matches.
     * Open networks come first as apType 0 entries, followed by whatever DeviceInfo returned for
     * the secured ones. The call blocks for about two seconds inside scanFilteredResults.
     */
    public static ArrayList<AccessPoint> findAvailableAps(List<String> ssidList) {
        ArrayList<AccessPoint> result = null;

        if (ssidList != null && ssidList.size() > 0) {
            ArrayList<ScanResult> filteredResults = scanFilteredResults(ssidList);
            if (filteredResults != null && filteredResults.size() > 0) {
                List<ScanResult> openResults = new ArrayList<ScanResult>();
                List<ScanResult> secureResults = new ArrayList<ScanResult>();
                partitionScanResults(filteredResults, openResults, secureResults);

                // Runs even when secureResults is empty; a null answer or an exception there just
                // leaves the secured networks out.
                ArrayList<AccessPoint> cloudAps = queryCloudAps(secureResults);

                result = new ArrayList<AccessPoint>();
                for (int i = 0; i < openResults.size(); i++) {
                    ScanResult sr = openResults.get(i);
                    if (sr != null) {
                        AccessPoint ap = new AccessPoint();
                        // The SSID is stored unquoted, the same form the scan filter compared
                        // against ssidList.
                        ap.ssid = WifiController.getInstance().stripQuotes(sr.SSID);
                        ap.bssid = sr.BSSID;
                        ap.level = sr.level;
                        ap.apType = 0;
                        result.add(ap);
                    }
                }

                if (cloudAps != null && cloudAps.size() > 0) {
                    result.addAll(cloudAps);
                }
            }
        }
        return result;
    }

    /**
     * Takes two scans one second apart and merges them by BSSID, so an access point seen twice
     * appears once, with its latest scan entry. Trace: rescanRetries goes from 2 to 1 after the
     * first scan and from 1 to 0 after the second, each step followed by a 1000 ms sleep, and then
     * the loop exits.
     */
    private static ArrayList<ScanResult> scanFilteredResults(List<String> ssidList) {
        ArrayList<ScanResult> result = null;
        if (ssidList != null) {
            Map<String, ScanResult> candidateAps = new HashMap<String, ScanResult>();
            int rescanRetries = 2;
            do {
                List<ScanResult> scanResults = WifiController.getInstance().getScanResults();
                if (scanResults != null) {
                    for (ScanResult sr : scanResults) {
                        if (sr != null) {
                            // Matching is exact and uses the unquoted SSID, so list entries must
                            // be given without surrounding quotes.
                            if (ssidList.contains(WifiController.getInstance().stripQuotes(sr.SSID))) {
                                candidateAps.put(sr.BSSID, sr);
                            }
                        }
                    }
                }

                if (rescanRetries > 0) {
                    rescanRetries--;
                    JsonUtils.sleep(1000L);
                }
            } while (rescanRetries > 0);

            // The order of the returned list follows the HashMap, not the scan order.
            result = new ArrayList<ScanResult>(candidateAps.values());
            candidateAps.clear();
        }
        return result;
    }

    /**
     * Blocks the calling thread. An open network (apType 0) is joined directly and polled for up
     * to 8 seconds, while any other type goes through DeviceInfo.login. The result starts as
     * Failed, so a null access point or a connection that never appears returns Failed.
     */
    public static SdkApi.LoginResult connectAp(AccessPoint ap) {
        SdkApi.LoginResult result = SdkApi.LoginResult.Failed;
        if (ap != null) {
            String ssid = ap.ssid;
            String bssid = ap.bssid;
            if (InitManager.getInstance().debugEnabled) {
                Context context = InitManager.getInstance().context;
                if (context != null) {
                    Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_connecting_ap, ssid,
                            bssid, ap.apType));
                }
            }
            if (ap.apType == 0) {
                WifiController controller = WifiController.getInstance();
                // Labelled block, so a missing context can abandon the configuration steps with
                // break connect while still falling through to the connection polling below.
                connect:
                {
                    if (controller.wifiManager == null) {
                        Context context = InitManager.getInstance().context;
                        if (context == null) {
                            break connect;
                        }
                        controller.wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                    }
                    controller.lastSsid = ssid;
                    if (controller.wifiManager != null) {
                        if (WifiController.isWifiNetworkConnected()) {
                            controller.disableCurrentNetwork();
                        }
                        String plainSsid = WifiController.stripQuotes(ssid);
                        WifiConfiguration wifiConfiguration = new WifiConfiguration();
                        // WifiConfiguration takes a plain-text SSID wrapped in double quotes.
                        wifiConfiguration.SSID = "\"" + plainSsid + "\"";
                        // KeyMgmt.NONE marks the configuration as an open network with no key.
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        // A new configuration carries networkId -1, so updateNetwork normally
                        // returns -1 and the network is then added. If adding also fails, the id
                        // of an already saved configuration for this SSID is used.
                        int networkId = controller.wifiManager.updateNetwork(wifiConfiguration);
                        if (networkId == -1) {
                            networkId = controller.wifiManager.addNetwork(wifiConfiguration);
                        }
                        if (networkId < 0) {
                            WifiConfiguration existingConfiguration = controller.getConfiguredNetwork(ssid);
                            if (existingConfiguration != null) {
                                networkId = existingConfiguration.networkId;
                            }
                        }
                        if (controller.wifiManager == null) {
                            Context context = InitManager.getInstance().context;
                            if (context == null) {
                                break connect;
                            }
                            controller.wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                        }
                        // The WifiManager sequence of enable, save and reconnect runs only when
                        // connectNetworkById returns null.
                        if (controller.connectNetworkById(networkId) == null && controller.wifiManager != null) {
                            controller.wifiManager.enableNetwork(networkId, true);
                            controller.wifiManager.saveConfiguration();
                            controller.wifiManager.reconnect();
                        }
                    }
                }

                // Polls once per second while the device is not on the target SSID, at most
                // CONNECT_TRIES / 2 = 8 times, so the wait lasts about 8 seconds.
                final int CONNECT_TRIES = 16;
                int connectRetries = 0;
                while (!WifiController.getInstance().isConnectedToSsid(ssid) && connectRetries < CONNECT_TRIES / 2) {
                    connectRetries++;
                    JsonUtils.sleep(1000L);
                }
                // On timeout, the configuration for this SSID is removed and the result stays
                // Failed.
                if (!WifiController.getInstance().isConnectedToSsid(ssid)) {
                    WifiController.getInstance().removeConfiguredNetwork(ssid);
                } else {
                    result = SdkApi.LoginResult.Success;
                }
            } else {
                WifiController.getInstance();
                if (WifiController.isWifiNetworkConnected()) {
                    WifiController.getInstance().disableCurrentNetwork();
                }
                // The login request always carries the app key and SSID. securityType 0 adds the
                // use-BSSID flag, the BSSID and the apType, and any other value adds a lifetime of
                // 1800 instead.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(ReportKeys.KEY_APP_KEY, InitManager.getInstance().appKey);
                    jsonObject.put(ReportKeys.KEY_SSID, ssid);
                    if (ap.securityType == 0) {
                        jsonObject.put(ReportKeys.KEY_USE_BSSID, true);
                        jsonObject.put(ReportKeys.KEY_BSSID, ap.bssid);
                        jsonObject.put(ReportKeys.KEY_AP_TYPE, ap.apType);
                    } else {
                        jsonObject.put(ReportKeys.KEY_LIFETIME, 1800);
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed; login still runs with whatever fields were
                    // already added.
                    e.printStackTrace();
                }

                getInstance();
                result = DeviceInfo.getInstance().login(jsonObject);
            }
        }
        return result;
    }

    /**
     * Sends the secured scan results to DeviceInfo.queryAccessPoints inside a JSON object. Any
     * exception returns null after an optional debug log, so findAvailableAps then lists only open
     * networks.
     */
    private static ArrayList<AccessPoint> queryCloudAps(List<ScanResult> secureResults) {
        ArrayList<AccessPoint> result = null;
        JSONObject scanResults = new JSONObject();
        try {
            scanResults.put(ReportKeys.KEY_SCAN_RESULTS, secureResults);
            getInstance();
            result = DeviceInfo.getInstance().queryAccessPoints(scanResults);
        } catch (Exception e) {
            if (InitManager.getInstance().debugEnabled) {
                Context context = InitManager.getInstance().context;
                if (context != null) {
                    Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_qad_exception));
                }
            }
        }
        return result;
    }

    /**
     * Fills the two caller-supplied lists, which must be non-null. Security type 0 goes to
     * openResults and every other value to secureResults; null scan entries are skipped.
     */
    private static void partitionScanResults(List<ScanResult> filteredResults,
            List<ScanResult> openResults, List<ScanResult> secureResults) {
        if (filteredResults != null) {
            for (ScanResult scanResult : filteredResults) {
                if (scanResult != null) {
                    if (InitManager.getInstance().debugEnabled) {
                        Context context = InitManager.getInstance().context;
                        if (context != null) {
                            Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_scene_ap_info)
                                    + scanResult);
                        }
                    }

                    if (WifiController.getInstance().getSecurityType(scanResult.capabilities) == 0) {
                        openResults.add(scanResult);
                    } else {
                        secureResults.add(scanResult);
                    }
                }
            }
        }
    }

    public static boolean isNetworkAvailable() {
        return DeviceInfo.getInstance().isNetworkAvailable();
    }

    /**
     * Sorts in place, strongest signal first. With levels -70 and -40, compare(-70, -40) returns
     * -40 - (-70) = 30, so the -40 entry is placed before the -70 one.
     */
    public final void sortByLevel(ArrayList<AccessPoint> availableAps) {
        Collections.sort(availableAps, new Comparator<Object>() {
            @Override
            public final int compare(Object ap1, Object ap2) {
                return ((AccessPoint) ap2).level - ((AccessPoint) ap1).level;
            }
        });
    }

    /**
     * Runs on TaskExecutor, makes up to two requests to url and then calls the listener once with
     * the type it found; the listener must be non-null.
     */
    private void detectNetworkType(final String url, final NetworkStateListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public final void run() {
                int networkType = 0;
                // A second request is made only when the first yields type 0; any nonzero type
                // ends the loop.
                for (int retry = 0; retry < 2; retry++) {
                    JSONObject result = JsonUtils.requestUrl(url);

                    int statusCode = result.optInt("sd49365047464550362463536");
                    // Statuses 301, 302 and 307 give type 2. A 200 gives 1 only if its body
                    // contains one of the decoded NETWORK_OK_MARKERS, and 2 otherwise; any other
                    // status gives 0.
                    if (statusCode == 301 || statusCode == 302 || statusCode == 307) {
                        networkType = 2;
                    } else if (statusCode == 200) {
                        String content = result.optString("sd49365047464550363325132");
                        if (content == null) {
                            networkType = 2;
                        } else {
                            networkType = 2;
                            for (byte[] bssid : ReportKeys.NETWORK_OK_MARKERS) {
                                if (content.contains(ByteStringDecoder.decode(bssid))) {
                                    networkType = 1;
                                    break;
                                }
                            }
                        }
                    } else {
                        networkType = 0;
                    }
                    if (networkType != 0) {
                        break;
                    }
                }

                if (InitManager.getInstance().debugEnabled) {
                    Logger.log("LorleZaWifiAdapter # networkType--> " + networkType);
                }

                JSONObject networkInfo = new JSONObject();
                try {
                    // The type is stored under the same key NetworkStateCallback reads back.
                    networkInfo.put("sd4536515446494219564736", networkType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onNetworkState(networkInfo);
            }
        });
    }

    /**
     * Blocks the caller for 3 seconds, then starts background checks against the primary and
     * secondary URLs. Both share one NetworkStateCallback, so that callback decides the outcome
     * from the two answers.
     */
    public final void startDetection(final String ssid, final boolean authenticateWlan) {
        // do network state detection after 3 seconds
        JsonUtils.sleep(3000L);

        String url = ReportKeys.URL_SCHEME + ReportKeys.PRIMARY_HOST + ReportKeys.PRIMARY_PATH;
        String url2 = ReportKeys.URL_SCHEME + ReportKeys.SECONDARY_HOST + ReportKeys.SECONDARY_PATH;
        NetworkStateCallback nsCallback = new NetworkStateCallback(ssid, authenticateWlan);

        detectNetworkType(url, nsCallback);
        detectNetworkType(url2, nsCallback);
    }

    /**
     * Combines the results of both detections for one SSID. The first result of 1 or 2 is acted on
     * and every later result is ignored. Results of 0 are counted and act only when a second one
     * arrives before any 1 or 2.
     */
    private static final class NetworkStateCallback implements NetworkStateListener {
        private int failCount;
        private boolean notified;
        private String ssid;
        private boolean saveAuthenticated;

        public NetworkStateCallback(String ssid, boolean saveAuthenticated) {
            this.ssid = ssid;
            this.saveAuthenticated = saveAuthenticated;
        }

        @Override
        public final void onNetworkState(JSONObject networkInfo) {
            if (!notified) {
                int result = networkInfo.optInt("sd4536515446494219564736");

                // Type 2 leads to dispatching 903 to the InitManager callback, while type 1 only
                // logs.
                if (result == 1 || result == 2) {
                    failCount = 0;
                    notified = true;

                    if (result == 2) {
                        if (InitManager.getInstance().debugEnabled) {
                            Logger.log("ready to notify portal");
                        }

                        getInstance();
                        boolean shouldNotify = true;
                        // Notification is suppressed if Wifi is off or the device is no longer on
                        // the target SSID. notified stays true, so no later result retries it.
                        if (!WifiController.getInstance().isWifiEnabled()) {
                            shouldNotify = false;
                            if (InitManager.getInstance().debugEnabled) {
                                Context context = InitManager.getInstance().context;
                                if (context != null) {
                                    Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_wifi_closed_when_judge_network_type));
                                }
                            }
                        } else if (!WifiController.getInstance().isConnectedToSsid(ssid)) {
                            shouldNotify = false;
                            if (InitManager.getInstance().debugEnabled) {
                                Logger.log("target ssid is not matched");
                            }
                        }

                        if (shouldNotify) {
                            InitManager.getInstance().dispatchToCallback(903, null);
                            if (InitManager.getInstance().debugEnabled) {
                                Context context = InitManager.getInstance().context;
                                if (context != null) {
                                    Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_connect_success_but_need_authenticate));
                                }
                            }
                        }
                    } else {
                        if (InitManager.getInstance().debugEnabled) {
                            Context context = InitManager.getInstance().context;
                            if (context != null) {
                                Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_connect_success_and_network_available));
                            }
                        }
                    }
                } else {
                    // notify only after the second failed check
                    failCount++;

                    // Two zeros, one from each detection, take failCount from 0 to 1 and then to
                    // 2, which triggers the no-network path.
                    if (failCount == 2) {
                        failCount = 0;

                        notified = true;

                        if (InitManager.getInstance().debugEnabled) {
                            Logger.log("ready to notify network not available");
                        }

                        getInstance();
                        boolean shouldNotify = true;
                        if (!WifiController.getInstance().isWifiEnabled()) {
                            shouldNotify = false;
                            if (InitManager.getInstance().debugEnabled) {
                                Context context = InitManager.getInstance().context;
                                if (context != null) {
                                    Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_wifi_closed_when_judge_network_type));
                                }
                            }
                        } else if (!WifiController.getInstance().isConnectedToSsid(ssid)) {
                            shouldNotify = false;
                            if (InitManager.getInstance().debugEnabled) {
                                Logger.log("target ssid is not matched");
                            }
                        }

                        if (shouldNotify) {
                            // Status 4005 goes to reportCallback through notifyStatus; with
                            // saveAuthenticated, the current pair is then recorded for
                            // removeConnected.
                            getInstance().notifyStatus(4005);

                            // remember the connected access point by its BSSID
                            if (saveAuthenticated) {
                                String currentSsid = WifiController.getInstance().getCurrentSsid();
                                String currentBssid = WifiController.getInstance().getCurrentBssid();
                                WifiConnector connector = getInstance();
                                // The pair is stored only when both values are non-empty. The key
                                // is the BSSID, so a later pair for the same BSSID replaces the
                                // earlier SSID.
                                if (!TextUtils.isEmpty(currentSsid) && !TextUtils.isEmpty(currentBssid)) {
                                    connector.authenticatedNetworks.put(currentBssid, currentSsid);
                                }

                                if (InitManager.getInstance().debugEnabled) {
                                    Context context = InitManager.getInstance().context;
                                    if (context != null) {
                                        Logger.log(context.getString(ResourceIds.Strings.geek_sdk_log_connect_success_but_network_not_available, currentSsid, currentBssid));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes matches in place through the iterator, which avoids ConcurrentModificationException.
     * A BSSID recorded under a different SSID keeps its entry, and null or empty inputs leave the
     * list unchanged.
     */
    public static void removeConnected(ArrayList<AccessPoint> availableAps,
            Map<String, String> authenticatedNetworks) {
        if (availableAps != null && availableAps.size() > 0 && authenticatedNetworks != null
                && authenticatedNetworks.size() > 0) {
            // drop access points already recorded with the same BSSID and SSID
            Iterator<AccessPoint> sit = availableAps.iterator();
            while (sit.hasNext()) {
                AccessPoint ap = sit.next();
                if (ap != null) {
                    String ssidObject = authenticatedNetworks.get(ap.bssid);
                    if (ssidObject != null && ssidObject.equals(ap.ssid)) {
                        sit.remove();
                    }
                }
            }
        }
    }

}
