/*
 * Wraps the platform WifiManager in a lazily created singleton that answers connection queries,
 * changes saved networks and starts scans, re-resolving the manager from InitManager's context
 * whenever the field is still null. Building the instance registers wifiReceiver, which turns
 * supplicant, network, wifi-state and scan broadcasts into callbacks on the dispatcher singletons.
 * The receiver keeps a small state machine in connectState, shared with the outer connected flag.
 * When a completed connection with an IP address is seen, it reports the SSID to MessageListeners,
 * and when the link drops it calls notifyFinish. Scan results are passed to ScanListeners on
 * InitManager's third handler, and wifi on/off transitions are mapped onto the LifecycleListener
 * create, resume, pause and destroy callbacks. The static helpers at the end match and filter
 * ScanResult lists by SSID, signal level and BSSID.
 */
package com.lorleza.geek.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorleza.geek.callback.LifecycleDispatcher;
import com.lorleza.geek.callback.LifecycleListener;
import com.lorleza.geek.callback.MessageDispatcher;
import com.lorleza.geek.callback.MessageListener;
import com.lorleza.geek.callback.ScanDispatcher;
import com.lorleza.geek.callback.ScanListener;
import com.lorleza.lib.util.MiscUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the class to control WIFI.<br/>
 * <p/>
 */
public class WifiController {

    /**
     * Holds the singleton for double-checked locking in getInstance. Being volatile, a thread that
     * reads a non-null value also sees the fully built object.
     */
    public static volatile WifiController instance = null;

    /**
     * Resolved once in the constructor and again by most methods whenever it is null. Some paths
     * ask for the service through getApplicationContext and some through the context directly.
     */
    public WifiManager wifiManager = null;
    /**
     * Shared by the controller and wifiReceiver. checkConnected sets it true once a completed
     * connection with an address has been reported. It is set back to false, with notifyFinish,
     * when a later supplicant state shows the link has dropped.
     */
    private boolean connected;
    /**
     * Compared with the current SSID after an authentication error. On a match, the saved
     * configuration is removed instead of notifyFinish being called. Nothing in this class assigns
     * it.
     */
    public String lastSsid;


    /**
     * Posted by scheduleScan and created only when the constructor had a context. It re-resolves
     * wifiManager itself because it runs later, on whatever handler scheduleScan used.
     */
    public Runnable scanRunnable;

    /**
     * Private, so the only way to get an instance is getInstance. Receiver registration happens
     * here, once per constructed instance.
     */
    private WifiController() {

        // If the context is null at this point, the receiver is not registered and scanRunnable
        // stays null. Because getInstance caches the object, this setup is not tried again.
        Context context = InitManager.getInstance().context;
        if (context != null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            try {
                // These four actions feed onReceive. Supplicant and network state drive
                // connectState, wifi state drives the lifecycle callbacks, and scan results go to
                // the scan listeners.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

                Context context1 = InitManager.getInstance().context;
                if (context1 != null) {
                    // wifiReceiver is an instance field initializer, so it has already been built
                    // when the constructor body runs, even though it is declared further down.
                    context1.registerReceiver(wifiReceiver, intentFilter);
                }
            } catch (Exception ex) {
                // A failed registration is only logged. Direct queries still work, but no
                // broadcast-driven callbacks will fire.
                ex.printStackTrace();
            }

            scanRunnable = new Runnable() {
                @Override
                public void run() {
                    if (wifiManager == null) {
                        Context context1 = InitManager.getInstance().context;
                        if (context1 == null) {
                            return;
                        }
                        wifiManager = (WifiManager) context1.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    }
                    if (wifiManager != null) {
                        // Only requests a scan; the results come back later through
                        // SCAN_RESULTS_AVAILABLE_ACTION in wifiReceiver.
                        wifiManager.startScan();
                    }
                }
            };
        }
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two racing
     * threads from each building an instance and registering the receiver twice.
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
     * Disables the saved network whose unquoted SSID equals the current SSID, then disconnects. It
     * does nothing when there is no current SSID, no context, no configured list or no match.
     */
    public void disableCurrentNetwork() {
        String currentSsid = getCurrentSsid();
        if (currentSsid == null) {
            return;
        }

        Context context = InitManager.getInstance().context;
        if (context != null) {
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }

            if (wifiManager != null) {
                List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
                if (wifiConfigurations != null) {
                    for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                        if (wifiConfiguration == null) {
                            continue;
                        }
                        // Configured SSIDs are normally stored in double quotes, and
                        // getCurrentSsid has already stripped them, so both sides must be unquoted
                        // for equals to match. For example, "\"Home\"" becomes Home.
                        String configurationSsid = stripQuotes(wifiConfiguration.SSID);
                        if (currentSsid.equals(configurationSsid)) {
                            // A networkId of -1 means the configuration has no usable id, so
                            // nothing is disabled for that entry.
                            if (wifiConfiguration.networkId != -1) {
                                int networkId = wifiConfiguration.networkId;
                                if (networkId != -1) {
                                    if (wifiManager == null) {
                                        Context context1 = InitManager.getInstance().context;
                                        if (context1 == null) {
                                            return;
                                        }
                                        wifiManager = (WifiManager) context1.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    }

                                    if (wifiManager != null) {
                                        wifiManager.disableNetwork(networkId);
                                        wifiManager.disconnect();
                                    }
                                }
                            }
                            // Stops at the first SSID match even when its id was -1, so later
                            // entries with the same SSID are never touched.
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Removes the saved configuration for the given SSID, compared without quotes. A null SSID or
     * no matching entry leaves everything unchanged.
     */
    public void removeConfiguredNetwork(String currentSsid) {
        if (currentSsid == null) {
            return;
        }

        Context context;
        if (wifiManager == null) {
            context = InitManager.getInstance().context;
            if (context != null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
        }

        if (wifiManager != null) {
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            if (wifiConfigurations != null) {
                for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                    if (wifiConfiguration == null) {
                        continue;
                    }
                    String configurationSsid = stripQuotes(wifiConfiguration.SSID);
                    // Only the first configuration whose SSID matches is handled. The return below
                    // ends the search whether or not anything was removed.
                    if (currentSsid.equals(configurationSsid)) {
                        if (wifiConfiguration.networkId != -1) {
                            int networkId = wifiConfiguration.networkId;
                            if (networkId != -1) {
                                if (wifiManager == null) {
                                    Context context1 = InitManager.getInstance().context;
                                    if (context1 == null) {
                                        return;
                                    }
                                    wifiManager = (WifiManager) context1.getSystemService(Context.WIFI_SERVICE);
                                }

                                if (wifiManager != null) {
                                    // removeNetwork reports success as a boolean. On false, the
                                    // network is disabled and the device disconnected instead, so
                                    // at least the current link to it ends.
                                    boolean removeNetwork = wifiManager.removeNetwork(networkId);
                                    if (!removeNetwork) {
                                        wifiManager.disableNetwork(networkId);
                                        wifiManager.disconnect();
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the first saved configuration whose unquoted SSID equals ssid. It returns null when
     * there is no connection info, no wifiManager, no configured list or no match.
     */
    public WifiConfiguration getConfiguredNetwork(String ssid) {
        // Also resolves wifiManager as a side effect, which is why the null check comes after this
        // call.
        WifiInfo connectionInfo = getConnectionInfo();
        if (wifiManager == null) {
            return null;
        }

        if (connectionInfo != null) {
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            if (wifiConfigurations != null) {
                for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                    if (MiscUtils.isNotBlank(null) && MiscUtils.isNotBlank(wifiConfiguration.BSSID) &&
                            wifiConfiguration.BSSID.equalsIgnoreCase(null)) {
                        return wifiConfiguration;
                    }

                    // A blank ssid can never match here, so the loop ends with null. The
                    // comparison is exact and case-sensitive.
                    if (MiscUtils.isNotBlank(ssid) && MiscUtils.isNotBlank(wifiConfiguration.SSID) &&
                            stripQuotes(wifiConfiguration.SSID).equals(ssid)) {
                        return wifiConfiguration;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Asks WifiManager to connect to a saved network id through a method found by reflection and
     * returns the Method it invoked. It returns null for id -1, for no context, for no matching
     * method, or when the invoke throws.
     */
    public Method connectNetworkById(int networkId) {
        if (networkId == -1) {
            return null;
        }

        Context context;
        if (wifiManager == null) {
            context = InitManager.getInstance().context;
            if (context == null) {
                return null;
            }
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        Method networkMethod = null;

        // From API 17 it looks for a method named connect, ignoring case, whose first parameter is
        // int. If several match, the comment below says which one wins.
        if (Build.VERSION.SDK_INT >= 17) {
            Method[] declaredMethods = wifiManager.getClass().getDeclaredMethods();
            Method method = null;
            // the last matching method wins
            for (Method m : declaredMethods) {
                if (!"connect".equalsIgnoreCase(m.getName())) {
                    continue;
                }
                Class<?>[] parameterTypes = m.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length > 0 &&
                        "int".equalsIgnoreCase(parameterTypes[0].getName())) {
                    method = m;
                }
            }

            if (method != null) {
                try {
                    networkMethod = method;
                    // Called with networkId and a null second argument. If the chosen method does
                    // not accept two arguments of that shape, invoke throws, and the catch turns
                    // that into a null result.
                    method.invoke(wifiManager, networkId, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        } else if (Build.VERSION.SDK_INT == 16) {
            // nothing to invoke on API 16
        } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
            // On API 14 and 15 it looks for connectNetwork with a leading int parameter and
            // invokes it with the id alone. Below API 14 no branch runs and null is returned.
            Method[] declaredMethods = wifiManager.getClass().getDeclaredMethods();
            Method method = null;
            // the last matching method wins
            for (Method m : declaredMethods) {
                if (!"connectNetwork".equalsIgnoreCase(m.getName())) {
                    continue;
                }
                Class<?>[] parameterTypes = m.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length > 0 &&
                        "int".equalsIgnoreCase(parameterTypes[0].getName())) {
                    method = m;
                }
            }

            if (method != null) {
                try {
                    networkMethod = method;
                    method.invoke(wifiManager, networkId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }
        // Non-null only when a method was found and invoked without an exception. On API 16, below
        // 14, or when no method matched, this is still null.
        return networkMethod;

    }


    /**
     * True only when three checks all pass: wifi is enabled, ConnectivityManager reports a
     * connected WIFI network, and WifiInfo has a non-zero IP. For example, an associated link
     * still waiting for an address has IP 0 and gives false.
     */
    public boolean isWifiConnected() {
        if (wifiManager == null) {
            Context context = InitManager.getInstance().context;
            if (context != null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
        }

        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo == null || wifiManager == null) {
            return false;
        }


        return wifiManager.isWifiEnabled() && isWifiNetworkConnected() && wifiInfo.getIpAddress() != 0;
    }

    /**
     * Applies the same three checks as isWifiConnected, then compares the unquoted current SSID
     * with ssid exactly. A null argument yields false because equals(null) is false.
     */
    public boolean isConnectedToSsid(String ssid) {
        if (wifiManager == null) {
            Context context = InitManager.getInstance().context;
            if (context != null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
        }

        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo == null || wifiManager == null) {
            return false;
        }

        if (wifiManager.isWifiEnabled() && isWifiNetworkConnected() && wifiInfo.getIpAddress() != 0) {
            String currentSsid = getCurrentSsid();
            return currentSsid != null && currentSsid.equals(ssid);
        }
        return false;
    }

    /**
     * Shared accessor for most of the queries above. It resolves wifiManager lazily and turns any
     * exception from the system call into a logged null.
     */
    public WifiInfo getConnectionInfo() {
        try {
            if (wifiManager == null) {
                Context context = InitManager.getInstance().context;
                if (context != null) {
                    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                }
            }

            if (wifiManager != null) {
                return wifiManager.getConnectionInfo();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the current SSID without quotes. It returns null when there is no connection info,
     * when the trimmed value equals one of the two placeholder strings tested below (ignoring
     * case), or when it is blank after trimming.
     */
    public String getCurrentSsid() {
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }

        String ssid = stripQuotes(wifiInfo.getSSID());
        if (ssid == null || ssid.trim().equalsIgnoreCase("0x") || ssid.trim().equalsIgnoreCase("<unknown ssid>")
                || ssid.trim().length() <= 0) {
            return null;
        }

        return ssid;
    }

    /**
     * The BSSID also goes through stripQuotes. A null or empty value becomes null, so callers need
     * only one check.
     */
    public String getCurrentBssid() {
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        String bssid = stripQuotes(wifiInfo.getBSSID());
        if (TextUtils.isEmpty(bssid)) {
            return null;
        }
        return bssid;
    }

    /**
     * Debounces scan requests. Pending scanRunnable posts are removed first, so calls made within
     * 100 ms of each other collapse into one startScan. For example, calls at 0 ms and 50 ms give
     * a single scan at about 150 ms.
     */
    public void scheduleScan() {
        if (wifiManager == null) {
            Context context = InitManager.getInstance().context;
            if (context != null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
        }

        // Without the fourth handler no scan is scheduled at all. The wifiManager lookup above
        // still runs.
        if (InitManager.getInstance().getFourthHandler() != null) {
            InitManager.getInstance().getFourthHandler().removeCallbacks(scanRunnable);
            InitManager.getInstance().getFourthHandler().postDelayed(scanRunnable, 100);
        }
    }


    /**
     * Returns false both when wifi is off and when no WifiManager could be obtained.
     */
    public boolean isWifiEnabled() {
        if (wifiManager == null) {
            Context context = InitManager.getInstance().context;
            if (context != null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
        }

        boolean wifiEnabled = false;
        if (wifiManager != null) {
            wifiEnabled = wifiManager.isWifiEnabled();
        }

        return wifiEnabled;
    }

    /**
     * Static and independent of wifiManager; it asks ConnectivityManager instead. From API 23 (M)
     * it walks all networks for one whose type name is WIFI and that is both available and
     * connected. Older releases read the TYPE_WIFI state. Without a context the result is false.
     */
    public static boolean isWifiNetworkConnected() {
        boolean isWifiNetworkConnected = false;
        Context context = InitManager.getInstance().context;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network[] networks = connectivityManager.getAllNetworks();
                    if (networks != null) {
                        for (int i = 0; i < networks.length; i++) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                            if (networkInfo != null && "WIFI".equalsIgnoreCase(networkInfo.getTypeName())
                                    && networkInfo.isAvailable() && networkInfo.isConnected()) {
                                isWifiNetworkConnected = true;
                                break;
                            }
                        }
                    }
                } else {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        isWifiNetworkConnected = true;
                    }
                }
            }
        }
        return isWifiNetworkConnected;
    }

    /**
     * Registered by the constructor. It keeps connectState privately and uses the outer connected
     * flag and lastSsid. Each action below is tested independently, so every branch whose action
     * matches runs in order for a given intent.
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        // 1 idle, 2 connecting, 4 authenticating, 8 completed, 22 connected and reported
        private int connectState;
        // Last wifi state seen from getWifiState, starting at 0. Lifecycle callbacks fire only
        // when the new value differs from this.
        private int wifiState;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    // Until a connection has been reported (22), each scan result also re-checks
                    // the live connection. This can complete detection that no state broadcast
                    // triggered.
                    if (connectState != 22) {
                        WifiController wifiController = WifiController.getInstance();
                        WifiInfo connectionInfo = wifiController.getConnectionInfo();
                        if (connectionInfo != null) {
                            SupplicantState supplicantState = connectionInfo.getSupplicantState();
                            if (supplicantState != null) {
                                checkConnected(supplicantState, connectionInfo);
                            }
                        }
                    }

                    // Reading scan results and calling listeners is posted to the third handler,
                    // so it runs later there rather than inside onReceive. Without that handler,
                    // scan listeners get nothing.
                    if (InitManager.getInstance().getThirdHandler() != null) {
                        InitManager.getInstance().getThirdHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ScanDispatcher scanDispatcher = ScanDispatcher.getInstance();
                                List<ScanResult> scanResults = wifiManager.getScanResults();
                                wifiManager.getConfiguredNetworks();
                                // The size is taken once, so a listener added while this loop runs
                                // is not called until the next scan.
                                int size = scanDispatcher.listeners.size();
                                for (int i = 0; i < size; i++) {
                                    ScanListener listener = scanDispatcher.listeners.get(i);
                                    if (listener != null) {
                                        listener.onScanResults(scanResults);
                                    }
                                }
                            }
                        });
                    }
                }

                // Reads the state from wifiManager rather than from the intent. ENABLING maps to
                // onCreate, ENABLED to onResume, DISABLING to onPause and DISABLED to onDestroy.
                // Any other value is stored but dispatches nothing.
                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    if (wifiManager != null) {
                        int newWifiState = wifiManager.getWifiState();
                        if (wifiState != newWifiState) {
                            wifiState = newWifiState;
                            switch (newWifiState) {
                                case WifiManager.WIFI_STATE_ENABLING: {
                                    LifecycleDispatcher lifecycleDispatcher = LifecycleDispatcher.getInstance();
                                    int size = lifecycleDispatcher.listeners.size();
                                    for (int i = 0; i < size; i++) {
                                        LifecycleListener listener = lifecycleDispatcher.listeners.get(i);
                                        if (listener != null) {
                                            listener.onCreate();
                                        }
                                    }
                                    break;
                                }

                                case WifiManager.WIFI_STATE_ENABLED: {
                                    LifecycleDispatcher lifecycleDispatcher = LifecycleDispatcher.getInstance();
                                    int size = lifecycleDispatcher.listeners.size();
                                    for (int i = 0; i < size; i++) {
                                        LifecycleListener listener = lifecycleDispatcher.listeners.get(i);
                                        if (listener != null) {
                                            listener.onResume();
                                        }
                                    }
                                    break;
                                }

                                case WifiManager.WIFI_STATE_DISABLING: {
                                    LifecycleDispatcher lifecycleDispatcher = LifecycleDispatcher.getInstance();
                                    int size = lifecycleDispatcher.listeners.size();
                                    for (int i = 0; i < size; i++) {
                                        LifecycleListener listener = lifecycleDispatcher.listeners.get(i);
                                        if (listener != null) {
                                            listener.onPause();
                                        }
                                    }
                                    break;
                                }

                                case WifiManager.WIFI_STATE_DISABLED: {
                                    LifecycleDispatcher lifecycleDispatcher = LifecycleDispatcher.getInstance();
                                    int size = lifecycleDispatcher.listeners.size();
                                    for (int i = 0; i < size; i++) {
                                        LifecycleListener listener = lifecycleDispatcher.listeners.get(i);
                                        if (listener != null) {
                                            listener.onDestroy();
                                        }
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                        }
                    }
                }

                if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) ||
                        intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    // EXTRA_NEW_STATE is the supplicant-state extra. When it is absent, this block
                    // is skipped and only the polled state further down is used.
                    SupplicantState paramSupplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    if (paramSupplicantState != null) {
                        // A drop from connected to any of these states clears connected and calls
                        // notifyFinish. The connected check makes sure finish is reported once per
                        // connection.
                        if (connected) {
                            if (paramSupplicantState == SupplicantState.DISCONNECTED ||
                                    paramSupplicantState == SupplicantState.ASSOCIATING ||
                                    paramSupplicantState == SupplicantState.ASSOCIATED ||
                                    paramSupplicantState == SupplicantState.FOUR_WAY_HANDSHAKE ||
                                    paramSupplicantState == SupplicantState.GROUP_HANDSHAKE) {
                                connected = false;
                                MessageDispatcher.getInstance().notifyFinish();
                            }
                        }


                        if (paramSupplicantState == SupplicantState.FOUR_WAY_HANDSHAKE ||
                                paramSupplicantState == SupplicantState.GROUP_HANDSHAKE) {
                            // Marks authenticating (4). The authentication-error check at the end
                            // of onReceive only acts in this state, and checkConnected refuses to
                            // report while it holds.
                            connectState = 4;
                            MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
                            getCurrentSsid();
                            // listeners are only looked up here, not notified
                            int size = messageDispatcher.listeners.size();
                            for (int i = 0; i < size; i++) {
                                messageDispatcher.listeners.get(i);
                            }
                        } else if (paramSupplicantState == SupplicantState.DISCONNECTED ||
                                paramSupplicantState == SupplicantState.SCANNING ||
                                paramSupplicantState == SupplicantState.ASSOCIATING ||
                                paramSupplicantState == SupplicantState.ASSOCIATED) {
                            // Association states keep 4 so that an authentication failure passing
                            // back through them is still recognised. Scanning or disconnected
                            // always reset to 1. For example, 4 then ASSOCIATING stays 4, and a
                            // following DISCONNECTED gives 1.
                            if (connectState != 4) {
                                connectState = 2;
                            }
                            if (paramSupplicantState == SupplicantState.SCANNING
                                    || paramSupplicantState == SupplicantState.DISCONNECTED) {
                                connectState = 1;
                            }
                        } else if (paramSupplicantState == SupplicantState.COMPLETED) {
                            // 8 is the state from which checkConnected can report a connection,
                            // together with the initial 0.
                            connectState = 8;
                            MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
                            getCurrentSsid();
                            // listeners are only looked up here, not notified
                            int size = messageDispatcher.listeners.size();
                            for (int i = 0; i < size; i++) {
                                messageDispatcher.listeners.get(i);
                            }
                        }
                    }

                    // Also polls the live supplicant state. Disconnect detection and
                    // checkConnected therefore run even when the intent carried no state extra,
                    // and they use the current IP address.
                    WifiController wifiController = WifiController.getInstance();
                    WifiInfo connectionInfo = wifiController.getConnectionInfo();
                    if (connectionInfo != null) {
                        SupplicantState supplicantState = connectionInfo.getSupplicantState();
                        if (supplicantState != null) {

                            if (connected) {
                                if (supplicantState == SupplicantState.DISCONNECTED ||
                                        supplicantState == SupplicantState.ASSOCIATING ||
                                        supplicantState == SupplicantState.ASSOCIATED ||
                                        supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE ||
                                        supplicantState == SupplicantState.GROUP_HANDSHAKE) {
                                    connected = false;
                                    MessageDispatcher.getInstance().notifyFinish();
                                }
                            }

                            checkConnected(supplicantState, connectionInfo);
                        }
                    }

                    // The default of -1 means no error extra was sent. An authentication error
                    // counts only right after a handshake state set connectState to 4, and it then
                    // resets connectState to 1.
                    int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    if (connectState == 4
                            && errorCode == WifiManager.ERROR_AUTHENTICATING) {
                        connectState = 1;
                        String ssidString = "";
                        if (connectionInfo != null) {
                            ssidString = stripQuotes(connectionInfo.getSSID());
                        }

                        // When the failed SSID is the one in lastSsid, its saved configuration is
                        // removed. Otherwise the attempt is treated as finished and connected is
                        // cleared.
                        if (lastSsid != null && lastSsid.equals(ssidString)) {
                            removeConfiguredNetwork(ssidString);
                            MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
                            // listeners are only looked up here, not notified
                            int size = messageDispatcher.listeners.size();
                            for (int i = 0; i < size; i++) {
                                messageDispatcher.listeners.get(i);
                            }
                        } else {
                            connected = false;
                            MessageDispatcher.getInstance().notifyFinish();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception during handling is logged here, so it never leaves onReceive; the
                // rest of that broadcast is skipped.
                ex.printStackTrace();
            }
        }

        // Reports a connection at most once per cycle. It needs connected to be false, a COMPLETED
        // supplicant state, a non-zero IP, and connectState at 8 or its initial 0. For example,
        // COMPLETED with IP 0 only leaves 8; a later broadcast after the address arrives then sets
        // 22 and passes the SSID, which may be null, to each MessageListener.
        private void checkConnected(SupplicantState supplicantState, WifiInfo connectionInfo) {
            if (!connected && supplicantState == SupplicantState.COMPLETED &&
                    connectionInfo.getIpAddress() != 0 && connectState != 22 &&
                    connectState != 1
                    && connectState != 2
                    && connectState != 4) {

                connectState = 22;
                connected = true;
                MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
                String currentSsid = getCurrentSsid();
                int size = messageDispatcher.listeners.size();
                for (int i = 0; i < size; i++) {
                    MessageListener listener = messageDispatcher.listeners.get(i);
                    if (listener != null) {
                        listener.onText(currentSsid);
                    }
                }
            }
        }
    };

    // 1 = WEP, 2 = PSK, 3 = EAP, 0 = none of them
    public static int getSecurityType(String ssid) {
        // Tests the upper-cased argument for the substrings WEP, PSK and EAP in that order, and
        // the first hit wins. For example, wpa-psk-eap gives 2. A null argument throws.
        int security = 0;
        if (ssid.toUpperCase().contains("WEP")) {
            security = 1;
        } else if (ssid.toUpperCase().contains("PSK")) {
            security = 2;
        } else if (ssid.toUpperCase().contains("EAP")) {
            security = 3;
        }
        return security;
    }

    /**
     * Removes one pair of surrounding double quotes, and only when both ends have one. For
     * example, "\"Lab\"" becomes Lab, while "\"Lab" comes back unchanged.
     */
    public static String stripQuotes(String name) {
        if (name == null)
            return null;
        if (name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * True when any non-null wanted SSID exactly equals the unquoted SSID of any scan result.
     * Either list being null gives false, and so does an empty list.
     */
    public static boolean hasAnySsid(List<String> ssids, List<ScanResult> scanResults) {
        if (ssids == null || scanResults == null) {
            return false;
        }

        for (String ssid : ssids) {
            for (ScanResult scanResult : scanResults) {
                if (ssid != null) {
                    getInstance();
                    if (ssid.equals(stripQuotes(scanResult.SSID))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Like hasAnySsid, but the matching result must also be strictly stronger than minLevel. For
     * example, level -70 with minLevel -70 gives false, unlike filterByLevel, which keeps that
     * entry.
     */
    public static boolean hasSsidAboveLevel(List<String> ssids, List<ScanResult> scanResults, int minLevel) {
        if (ssids == null || scanResults == null) {
            return false;
        }

        for (String ssid : ssids) {
            for (ScanResult scanResult : scanResults) {
                int level = scanResult.level;
                if (ssid != null) {
                    getInstance();
                    if (ssid.equals(stripQuotes(scanResult.SSID)) && level > minLevel) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Never returns null; a null input yields an empty list. Entries with level >= minLevel are
     * kept in their original order. For example, levels -50, -80 and -65 with minLevel -70 keep
     * -50 and -65.
     */
    public static List<ScanResult> filterByLevel(List<ScanResult> scanResults, int minLevel) {
        List<ScanResult> satisfyList = new ArrayList<ScanResult>();

        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                int level = scanResult.level;
                if (level >= minLevel) {
                    satisfyList.add(scanResult);
                }
            }
        }

        return satisfyList;
    }

    /**
     * Returns the first scan result whose BSSID exactly equals bssid, compared case-sensitively.
     * Null arguments or no match give null.
     */
    public static ScanResult findByBssid(List<ScanResult> scanResults, String bssid) {
        if (bssid == null || scanResults == null) {
            return null;
        }

        for (ScanResult scanResult : scanResults) {
            String scanBssid = scanResult.BSSID;
            if (scanBssid != null && scanBssid.equals(bssid)) {
                return scanResult;
            }
        }

        return null;
    }

    /**
     * Unlike the other accessors, this does not resolve wifiManager lazily. It returns null when
     * the field is unset or when the system call throws.
     */
    public List<ScanResult> getScanResults() {
        try {
            return wifiManager != null ? wifiManager.getScanResults() : null;
        } catch (Exception ignored) {
        }

        return null;
    }

}
