/*
 * Wraps Android's WifiManager and ConnectivityManager for the SDK as a lazily created singleton.
 * Creating it obtains the Wi-Fi service from SdkManager's application context and registers
 * stateReceiver. That receiver forwards scan results, Wi-Fi state codes and supplicant or network
 * state intents to WifiScanListenerRegistry. Connecting runs from connectToSsid through
 * enableNetworkById into connectByReflection, falling back to the public enableNetwork call when
 * no hidden connect method was invoked. Scans are requested by scheduleScan, which posts scanTask
 * to SdkManager's main handler; the results arrive later through the receiver.
 */
package com.lorleza.wifi.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.callback.WifiScanListenerRegistry;
import com.lorleza.wifi.sdk.util.Logger;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class WifiController {

    /**
     * Shared by the methods, scanTask and stateReceiver. Most methods refill it from the
     * application context when it is null.
     */
    public WifiManager wifiManager = null;
    public static volatile WifiController instance;

    /**
     * SdkManager must already hold a context, or this constructor throws. stateReceiver is a field
     * initializer, and instance initializers run before the constructor body, so it is already
     * built when it is registered below.
     */
    private WifiController() {
        wifiManager = (WifiManager) SdkManager.getInstance().getContext().
                getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);

        // A registration failure is only printed. The controller is still created, but no
        // broadcasts reach WifiScanListenerRegistry.
        try {
            // 注册Wifi状态监听器
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            SdkManager.getInstance().getContext().registerReceiver(stateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field means only the first caller constructs, so the
     * receiver is registered once for each instance created.
     */
    public static WifiController getInstance() {
        if (instance == null) {
            synchronized (WifiController.class) {
                if (instance == null) {
                    instance = new WifiController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null instead of throwing if the service lookup or getConnectionInfo fails.
     */
    public final WifiInfo getWifiInfo() {
        WifiInfo wifiInfo = null;
        try {
            if (wifiManager == null)
                wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiInfo;
    }

    /**
     * Returns the SSID without surrounding quotes, or null in three cases: there is no connection
     * info, the name is blank, or it equals the placeholder <unknown ssid> ignoring case. The
     * returned value is not trimmed. Example: "Home" becomes Home, and <unknown ssid> gives null.
     */
    public final String getCurrentSsid() {
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            String ssid = stripQuotes(wifiInfo.getSSID());
            if (ssid != null &&
                    !ssid.trim().equalsIgnoreCase("") &&
                    !ssid.trim().equalsIgnoreCase("<unknown ssid>") &&
                    ssid.trim().length() > 0) {
                return ssid;
            }
        }
        return null;
    }

    /**
     * Unlike getWifiInfo, failures in this lookup are not caught.
     */
    public final boolean isWifiEnabled() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * Returns the platform's answer to the enable request; Wi-Fi itself turns on asynchronously.
     */
    public final boolean enableWifi() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.setWifiEnabled(true);
    }

    public final boolean isWifiConnected() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        WifiInfo wInfo = this.getWifiInfo();
        // All four conditions must hold: connection info is present, the radio is on,
        // ConnectivityManager reports a connected Wi-Fi network, and the IP address is non-zero.
        // An IP of 0 means no address has been assigned yet.
        if (wInfo != null && wifiManager.isWifiEnabled() && isWifiNetworkConnected() && wInfo.getIpAddress() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any exception yields false.
     */
    private static boolean isWifiNetworkConnected() {
        try {
            ConnectivityManager connManager = (ConnectivityManager) SdkManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                // From API 23, every network is checked by type name, so any available and
                // connected Wi-Fi network counts. Older versions query the single TYPE_WIFI entry
                // and look only at its CONNECTED state.
                if (Build.VERSION.SDK_INT >= 23) {
                    Network[] networks = connManager.getAllNetworks();
                    if (networks != null) {
                        for (int i = 0; i < networks.length; i++) {
                            NetworkInfo networkInfo = connManager.getNetworkInfo(networks[i]);
                            if (networkInfo != null &&
                                    "WIFI".equalsIgnoreCase(networkInfo.getTypeName()) &&
                                    networkInfo.isAvailable() &&
                                    networkInfo.isConnected()) {
                                return true;
                            }
                        }
                    }
                } else {
                    final NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifi != null) {
                        if (wifi.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Collects the BSSIDs of access points whose SSID equals ssid exactly and whose encryption
     * type differs from the ready type, which connectToSsid configures with no key. Matching is
     * case-sensitive on the unquoted name. Returns null for a null or empty ssid, otherwise a
     * possibly empty array.
     */
    public final JSONArray scanBssidsForSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        JSONArray wifiBssids = new JSONArray();
        try {
            if (wifiManager == null) {
                wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().
                        getSystemService(Context.WIFI_SERVICE);
            }

            // Reads the cached scan results twice, sleeping one second after each pass, so the
            // call blocks about two seconds. It never starts a scan and only sees what the last
            // scan stored. Example: passes run with count 0 and 1, then ++count reaches 2 and the
            // loop ends.
            int retry = 2;
            int count = 0;
            do {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                if (scanResults != null) {
                    for (ScanResult result : scanResults) {
                        // Duplicates across the two passes are skipped by a substring test on the
                        // array's JSON text.
                        if (result != null && result.SSID.equals(ssid) && WifiPluginManager.getInstance().getEncryptionType(result.capabilities) != WifiPluginManager.getInstance().getStatusReady()
                                && !wifiBssids.toString().contains(result.BSSID)) {
                            wifiBssids.put(result.BSSID);
                        }
                    }
                }
                // An interrupt during the sleep is printed and the loop carries on.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (++count < retry);
        } catch (Exception e) {
            // Any failure returns the BSSIDs gathered so far.
            e.printStackTrace();
        }

        return wifiBssids;
    }

    /**
     * Builds a WifiConfiguration for ssid and asks the system to connect. Returns the network id
     * it used, or -1 when both updateNetwork and addNetwork fail. The password enters the
     * configuration only in the WEP and WPA branches.
     */
    public final int connectToSsid(String ssid, String password, int securityType) {
        if (ConfigFlags.enabled)
            Logger.logDebug("LorleZaWifiManager.connectSSID()" + "  #  " + "ssid = " + ssid + ", password = ******" + ", securityType = " + securityType);

        if (wifiManager == null) {
            wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        // The SSID is stripped and then re-quoted, so Home and "Home" both become the quoted text
        // form the framework expects.
        String plainSsid = stripQuotes(ssid);
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + plainSsid + "\"";
        // These are the same three WifiPluginManager values that getPasswordTypeName maps. Any
        // other value leaves only the SSID set.
        if (securityType == WifiPluginManager.getInstance().getStatusReady()) {  /** 无需密码的情况 */
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (securityType == WifiPluginManager.getInstance().getStatusActive()) {  /** WEP类型的wifi */
            wifiConfig.hiddenSSID = true;
            // The WEP key is stored exactly as given, while the WPA key below is wrapped in quotes
            // as a passphrase.
            wifiConfig.wepKeys[0] = password;
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else if (securityType == WifiPluginManager.getInstance().getStatusLoaded()) {  /** WPA类型的wifi */
            wifiConfig.hiddenSSID = true;
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }

        int networkId = -1;
        if (wifiManager != null) {
            // An active Wi-Fi connection is dropped before the new configuration is applied.
            if (isWifiNetworkConnected()) {
                wifiManager.disconnect();
            }

            // addNetwork is used only when updateNetwork reports -1. The resulting id, -1
            // included, is passed to enableNetworkById.
            networkId = wifiManager.updateNetwork(wifiConfig);
            if (networkId == -1) {
                networkId = wifiManager.addNetwork(wifiConfig);
            }
            enableNetworkById(networkId);

            if (ConfigFlags.enabled)
                Logger.logDebug("LorleZaWifiManager.connectSSID()" + "  #  " + "Connecting SSID " + ssid + " with security: " + securityType + " and networkId: " + networkId);
        }
        return networkId;
    }

    /**
     * Returns the networkId of the first saved configuration whose unquoted SSID equals ssid.
     * Returns 0 when ssid is null, no configurations are returned, or none match.
     */
    public final int queryNetworkIdBySsid(String ssid) {
        int networkId = 0;
        if (ssid != null) {
            if (wifiManager == null) {
                wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }

            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            if (existingConfigs != null) {
                for (WifiConfiguration wifiConfiguration : existingConfigs) {
                    if (wifiConfiguration != null) {
                        if (ConfigFlags.enabled)
                            Logger.logDebug("LorleZaWifiManager.queryNetworkIdBySsid()" + "  #  " + "wifiConfiguration.SSID = " + stripQuotes(wifiConfiguration.SSID) + "(" + wifiConfiguration.networkId + ")");

                        if (ssid.equals(stripQuotes(wifiConfiguration.SSID))) {
                            networkId = wifiConfiguration.networkId;

                            // A match with id 0 also removes network 0; if that removal fails,
                            // network 0 is disabled and Wi-Fi disconnected. Either way, 0 is
                            // returned.
                            if (networkId == 0) {
                                if (wifiManager == null) {
                                    wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                }
                                boolean removed = wifiManager.removeNetwork(0);
                                if (!removed) {
                                    wifiManager.disableNetwork(0);
                                    wifiManager.disconnect();
                                }
                            }
                            return networkId;
                        }
                    }
                }
            }
        }
        return networkId;
    }

    /**
     * An id of -1 is ignored.
     */
    public final void disableNetworkById(int networkId) {
        if (networkId != -1) {
            if (wifiManager == null) {
                wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            wifiManager.disableNetwork(networkId);
        }
    }

    /**
     * Tries WifiManager's hidden connect methods through reflection and returns the method it
     * invoked. Returns null when networkId is -1, no suitable method exists, the API level has no
     * branch, or the call throws. A null result makes enableNetworkById use the public API
     * instead.
     */
    private Method connectByReflection(int networkId) {
        Method connect = null;
        if (networkId == -1) {
            return connect;
        }

        if (ConfigFlags.enabled)
            Logger.logDebug("LorleZaWifiManager.connectWifiByReflectMethod()" + "  #  " + "use reflex to connect wifi...");

        // Looks for a declared method named connect whose first parameter is int; if several
        // match, the last one found wins. It is invoked with the id and a null second argument.
        if (Build.VERSION.SDK_INT >= 17) {
            Method[] methods = wifiManager.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if ("connect".equalsIgnoreCase(method.getName())) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    if (paramTypes != null && paramTypes.length > 0 && "int".equalsIgnoreCase(paramTypes[0].getName())) {
                        connect = method;
                    }
                }
            }

            if (connect != null) {
                try {
                    connect.invoke(wifiManager, networkId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else if (Build.VERSION.SDK_INT == 16) {
            //do nothing
        } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
            // On API 14 and 15 the equivalent hidden method is connectNetwork, called with the id
            // alone. API 16 and levels below 14 leave connect null, so the caller falls back.
            Method[] methods = wifiManager.getClass().getDeclaredMethods();
            for (Method m : methods) {
                if ("connectNetwork".equalsIgnoreCase(m.getName())) {
                    Class<?>[] paramTypes = m.getParameterTypes();
                    if (paramTypes != null && paramTypes.length > 0 && "int".equalsIgnoreCase(paramTypes[0].getName())) {
                        connect = m;
                    }
                }
            }

            if (connect != null) {
                try {
                    connect.invoke(wifiManager, networkId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return connect;
    }

    /**
     * Only when reflection returned null does it enable the network with disableOthers set, save
     * the configuration and reconnect. Example: on API 16 connectByReflection always returns null,
     * so this fallback always runs there.
     */
    public final void enableNetworkById(int networkId) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        Method connectMethod = connectByReflection(networkId);
        if (connectMethod == null) {
            if (ConfigFlags.enabled)
                Logger.logDebug("LorleZaWifiManager.enableNetwork()" + "  #  " + "connect wifi by system method: " + "enableNetwork()");
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
            wifiManager.reconnect();
        }
    }

    /**
     * Static, so every caller shares one Runnable, and scheduleScan relies on that identity for
     * removeCallbacks. Each run reads the singleton's wifiManager, creating the singleton if
     * needed, and fetches the service itself when the field is null.
     */
    public static Runnable scanTask = new Runnable() {
        WifiManager wifiManager;

        @Override
        public final void run() {
            wifiManager = WifiController.getInstance().wifiManager;
            if (wifiManager == null) {
                wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }

            // 请求刷新动作
            if (ConfigFlags.enabled) Logger.logDebug("LorleZaWifiManager.run()" + "  #  " + "start to scan wifi...");

            // startScan only requests a scan. The results come back as
            // SCAN_RESULTS_AVAILABLE_ACTION in stateReceiver.
            wifiManager.startScan();
        }
    };

    /**
     * 100ms后执行wifi扫描
     */
    public final void scheduleScan() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // Removing any pending post first collapses bursts of calls into one scan. Example: calls
        // at 0 ms and 50 ms leave a single scan at about 150 ms.
        SdkManager.getInstance().mainHandler.removeCallbacks(scanTask);
        SdkManager.getInstance().mainHandler.postDelayed(scanTask, 100L);
    }

    /**
     * 注册一个BroadcastReceiver监听Wifi变化的广播
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // Each action is compared separately, and any throwable, including one from a null
            // action or from the registry, is caught and printed.
            if (ConfigFlags.enabled) Logger.logWarn("LorleZaWifiManager.onReceive()" + "  #  Intent Action: " + intent.getAction());

            try {
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    // Passes the current scan results together with the saved configurations.
                    WifiScanListenerRegistry.getInstance().dispatchScanResults(wifiManager.getScanResults(), wifiManager.getConfiguredNetworks());
                }

                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    if (wifiManager != null) {
                        // Forwards the raw WifiManager state code, such as WIFI_STATE_ENABLED.
                        WifiScanListenerRegistry.getInstance().dispatchCode(wifiManager.getWifiState());
                    }
                }

                if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) ||
                        intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    // Supplicant and network state changes are forwarded as the whole intent, so
                    // listeners read the extras themselves.
                    WifiScanListenerRegistry.getInstance().dispatchIntent(intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Extracts the four bytes of the int as the format arguments, lowest byte first, matching the
     * little-endian order of WifiInfo.getIpAddress. Example: 0x0100A8C0 gives 192, 168, 0, 1.
     */
    public static String intToIp(int i) {
        String result = String.format(
                "",
                (i & 0xff),
                (i >> 8 & 0xff),
                (i >> 16 & 0xff),
                (i >> 24 & 0xff)
        );
        return result;
    }

    /**
     * Removes the first saved configuration whose unquoted SSID equals ssid, then stops searching
     * whether or not the removal succeeded. A failed removal is reported through dispatchStarted
     * on WifiScanListenerRegistry. A null ssid or a null configuration list does nothing.
     */
    public final void removeSavedNetwork(String ssid) {
        if (ssid != null) {
            if (wifiManager == null) {
                wifiManager = (WifiManager) SdkManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }

            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            if (wifiConfigurations != null) {
                for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                    if (wifiConfiguration != null) {

                        if (ssid.equals(stripQuotes(wifiConfiguration.SSID))) {
                            // An id of -1 is skipped and not passed to removeNetwork.
                            if (wifiConfiguration.networkId != -1) {
                                boolean result = wifiManager.removeNetwork(wifiConfiguration.networkId);

                                if (ConfigFlags.enabled)
                                    Logger.logDebug("LorleZaWifiManager.removeNetwork()" + "  #  " + "!!! Remove " + ssid + " 's networkId: " + wifiConfiguration.networkId + " ? " + result);

                                if (!result) {
                                    WifiScanListenerRegistry.getInstance().dispatchStarted();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /** Wi-Fi is back on (after a portal logout) and can be connected again. */
    public static boolean isWifiReady() {
        // Delegates to the singleton, creating it and registering its receiver on first use.
        return getInstance().isWifiEnabled();
    }

    /**
     * True when any network of any type, mobile data included, is in CONNECTED state. A missing
     * service or info list gives false.
     */
    public static boolean isAnyNetworkConnected() {  /** 判断是否有数据网络 */
        ConnectivityManager connectivityManager = (ConnectivityManager) SdkManager.getInstance().getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos == null) {
            return false;
        }

        for (int i = 0; i < networkInfos.length; i++) {
            if (networkInfos[i] != null) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes one pair of surrounding double quotes; unquoted strings and null pass through
     * unchanged. Example: "Cafe" becomes Cafe, while Cafe stays Cafe.
     */
    public static String stripQuotes(String str) {
        if (str == null) {
            return null;
        }
        if (str.startsWith("\"") && str.endsWith("\"")) {
            return str.substring(1, str.length() - 1);
        }

        return str;
    }

    /**
     * Maps a security type to its localised label: the ready type to open, loaded to WPA, active
     * to WEP, and anything else to the other label. These are the same values connectToSsid
     * branches on.
     */
    public static String getPasswordTypeName(int type) {
        String typeName;
        if (type == WifiPluginManager.getInstance().getStatusReady()) {
            typeName = SdkManager.getInstance().getContext().getString(ResourceIds.Strings.lorleza_sdk_wifi_password_type_open);
        } else if (type == WifiPluginManager.getInstance().getStatusLoaded()) {
            typeName = SdkManager.getInstance().getContext().getString(ResourceIds.Strings.lorleza_sdk_wifi_password_type_wpa);
        } else if (type == WifiPluginManager.getInstance().getStatusActive()) {
            typeName = SdkManager.getInstance().getContext().getString(ResourceIds.Strings.lorleza_sdk_wifi_password_type_wep);
        } else {
            typeName = SdkManager.getInstance().getContext().getString(ResourceIds.Strings.lorleza_sdk_wifi_password_type_other);
        }
        return typeName;
    }
}
