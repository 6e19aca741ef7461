/*
 * Presenter for the Wi-Fi list screen: it wires the view to WifiConnectManager, WifiController and
 * WifiPluginManager, turns view actions into scans and connection attempts, and turns their
 * callbacks back into view updates. attachView must run first; it sets the view, installs
 * WifiEventAdapter as the connect callback, registers the tracking receiver and starts the
 * registration retry loop. detachView undoes that and clears the shared singletons. A set of
 * package-private flags (scanEnabled, restricted, wifiSwitching, connected, removing,
 * autoConnectPending) is shared between the presenter and its nested callbacks, and controls which
 * events reach the view. The nested callbacks hold the presenter through weak references and post
 * view work to SdkManager's main handler.
 */
package com.lorleza.wifi.sdk.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.api.UrlConstants;
import com.lorleza.wifi.sdk.callback.ResultListenerRegistry;
import com.lorleza.wifi.sdk.callback.ListenerRegistry2;
import com.lorleza.wifi.sdk.callback.WifiScanListenerRegistry;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.TrackingReceiver;
import com.lorleza.wifi.sdk.core.WifiConnectManager;
import com.lorleza.wifi.sdk.core.WifiController;
import com.lorleza.wifi.sdk.core.WifiPluginManager;
import com.lorleza.wifi.sdk.db.DatabaseHelper;
import com.lorleza.wifi.sdk.event.HomeEventReporter;
import com.lorleza.wifi.sdk.event.Request;
import com.lorleza.wifi.sdk.model.ModelDispatcher;
import com.lorleza.wifi.sdk.model.ModelListener;
import com.lorleza.wifi.sdk.model.ModelProvider;
import com.lorleza.wifi.sdk.model.entity.ApInfo;
import com.lorleza.wifi.sdk.model.entity.DeviceInfo;
import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.network.BaseCmdHttpTask;
import com.lorleza.wifi.sdk.util.Logger;
import com.lorleza.wifi.sdk.util.PrefsUtil;
import com.lorleza.wifi.sdk.util.SdkUtils;
import com.lorleza.wifi.sdk.view.BaseView;
import com.lorleza.wifi.sdk.widget.SdWebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public final class WifiManagerPresenter implements WifiContract.WifiPresenter {
    /**
     * Set in attachView and cleared after the first onWifiConnected, so the HomeEventReporter
     * request runs at most once per attach.
     */
    boolean autoConnectPending;
    /**
     * True only between attachView and the first refreshWifi, so that first refresh does not send
     * the "view_click_refresh" event.
     */
    private boolean initialScan;
    /**
     * Set when handleLaunchIntent receives both an SSID and a password; the next refreshWifi then
     * sends scanRequested as false and clears this flag.
     */
    private boolean fromIntent;
    /**
     * Gates scan results: onGroupsUpdated handles a result only while this is true and then clears
     * it, so each refresh lets one result through; onCountChanged is also ignored while false.
     */
    boolean scanEnabled;
    /**
     * True while a Wi-Fi on/off change is in progress; toggleWifi refuses a second toggle while
     * set, and ResetTask or the state callbacks clear it.
     */
    boolean wifiSwitching;
    /**
     * Set when a forget is requested from handleResultIntent, so the next onScanStarted shows the
     * update view once and clears it.
     */
    boolean removing;
    /**
     * True from refreshWifi until the scan result is posted in onGroupsUpdated; while set, item
     * clicks and long clicks only show the refreshing state.
     */
    boolean restricted;
    WifiContract.WifiView view;
    /**
     * Tracks whether the presenter treats a network as connected; refreshConnectedItem updates the
     * view only when this is true.
     */
    boolean connected = false;
    /**
     * Both runnables are created once per presenter, so removeCallbacks in detachView can cancel
     * exactly the instances that were posted.
     */
    private Runnable retryTask = new RetryTask(this);
    private Runnable resetTask = new ResetTask(this);
    /**
     * Filled only by initScreenSize; until then createDeviceInfo reports both as "0".
     */
    private int screenWidth;
    private int screenHeight;
    ModelDispatcher authRepository;

    /**
     * Installed on WifiConnectManager in attachView; it holds the presenter weakly, so a discarded
     * presenter does not receive updates.
     */
    private WifiConnectManager.WifiConnectCallback wifiListener = new WifiEventAdapter(this);
    /**
     * Passed to HomeEventReporter.execute from onWifiConnected; on success it may prune rows from
     * the local database.
     */
    BaseCmdHttpTask.ResultCallback statusCallback = new ResponseCallback(this);

    public WifiManagerPresenter() {
        // The model dispatcher is taken from the ModelProvider singleton and is used for status
        // notifications and detail requests.
        this.authRepository = ModelProvider.getInstance();
    }

    /**
     * Create device information.
     */
    final DeviceInfo createDeviceInfo() {
        // Builds the device descriptor sent with requestDetail; every field is a string. For
        // example, a phone with a normal screen whose subscriber ID starts with "46001" gets
        // deviceType "1" and operator "3".
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.endpoint = UrlConstants.endpoint2;
        deviceInfo.altEndpoint = UrlConstants.endpoint6;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.sdkVersion = "1.0.0";

        SdkManager.getInstance();
        Context context = SdkManager.getContext();

        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Devices with no telephony service or no phone radio are reported as type "2"; phones are
        // "2" only when the screen size class is at least 3 (large or bigger), and "1" otherwise.
        if (telManager != null && telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            int screenLayout = context.getResources().getConfiguration().screenLayout;
            if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3) {
                deviceInfo.deviceType = "2";
            } else {
                deviceInfo.deviceType = "1";
            }
        } else {
            deviceInfo.deviceType = "2";
        }

        deviceInfo.platform = "1";

        // Manufacturer and model are URL-encoded as UTF-8; if encoding throws, the raw value is
        // stored instead.
        try {
            deviceInfo.manufacturer = URLEncoder.encode(SdkUtils.getManufacturer(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            deviceInfo.manufacturer = SdkUtils.getManufacturer();
            e.printStackTrace();
        }

        try {
            deviceInfo.model = URLEncoder.encode(SdkUtils.getModel(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            deviceInfo.model = SdkUtils.getModel();
            e.printStackTrace();
        }

        SdkManager.getInstance();
        deviceInfo.deviceId = ((TelephonyManager) SdkManager
                .getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        // The MAC address stays null when there is no context or no connection info.
        String macAddress = null;
        SdkManager.getInstance();
        Context ctx = SdkManager.getContext();
        if (ctx != null) {
            WifiInfo wifiInfo = ((WifiManager) ctx
                    .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        }

        deviceInfo.macAddress = macAddress;

        SdkManager.getInstance();
        String androidId = Settings.Secure.getString(
                SdkManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // An empty Android ID is replaced by a fresh random UUID, so in that case each call
        // produces a different value.
        deviceInfo.androidId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                : androidId;
        deviceInfo.screenWidth = String.valueOf(screenWidth);
        deviceInfo.screenHeight = String.valueOf(screenHeight);

        SdkManager.getInstance();
        String subscriberId = ((TelephonyManager) SdkManager
                .getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();

        // The operator code defaults to "0" for an empty or unmatched subscriber ID; prefixes
        // "46000" and "46002" give "1", "46003" gives "2", and "46001" gives "3".
        String opCode = "0";
        if (!TextUtils.isEmpty(subscriberId)) {
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                opCode = "1";
            } else if (subscriberId.startsWith("46001")) {
                opCode = "3";
            } else if (subscriberId.startsWith("46003")) {
                opCode = "2";
            }
        }

        deviceInfo.operator = opCode;
        deviceInfo.channel = "100";

        return deviceInfo;
    }

    /**
     * Starts a connection to the given network. With null input it still resets the connected flag
     * and calls showWifiShare(null), but nothing is connected.
     */
    final void connectWifi(WifiVo wifiVo) {
        connected = false;
        view.showWifiShare(wifiVo);

        WifiConnectManager instance = WifiConnectManager.getInstance();
        if (wifiVo != null) {
            // Marks the target as a manual attempt with connectState 2 and a fresh retry count;
            // readyToConnectWifi treats state 2 as already connecting. Any saved configuration for
            // the target SSID is removed first.
            instance.targetWifi = wifiVo;
            instance.manualConnect = true;
            instance.connectState = 2;
            instance.retryCount = 0;
            instance.removeWifi(instance.targetWifi.ssid);

            // When a network is already current and the plugin version is not "0.0.001", the
            // current one is disconnected and the method returns without calling connectTargetWifi
            // here.
            if (instance.currentWifi != null) {
                WifiPluginManager.getInstance();
                if (!WifiPluginManager.getPluginVersion()
                        .equals("0.0.001")) {
                    instance.disconnectCurrent(true);
                    return;
                }
            }

            instance.connectTargetWifi();
        }
    }

    @Override
    public final void attachView(BaseView baseView) {
        // The cast requires the view to implement WifiContract.WifiView; other BaseView types
        // throw ClassCastException.
        this.view = (WifiContract.WifiView) baseView;
        if (!WifiController.getInstance().isWifiEnabled()) {
            WifiController.getInstance().enableWifi();
        }

        // Registers the tracking receiver on the local broadcast manager for the screen's tracking
        // actions before the enter event is sent, so that event can be received.
        TrackingReceiver tracker = TrackingReceiver.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction("activity_home_enter");
        filter.addAction("activity_home_exit");
        filter.addAction("view_click_wifi_switcher");
        filter.addAction("view_click_wifi_disconnect");
        filter.addAction("view_click_card_off");
        filter.addAction("view_click_card");
        filter.addAction("view_click_azd");
        filter.addAction("view_click_one_key_connect");
        filter.addAction("view_click_input_pwd_link");
        filter.addAction("view_click_input_pwd_cancel");
        filter.addAction("view_click_share_wifi");
        filter.addAction("view_click_more");
        filter.addAction("view_click_show_one_key_connect_button");
        filter.addAction("view_click_show_azd");
        filter.addAction("view_click_show_card");
        filter.addAction("view_click_refresh");
        filter.addAction("view_click_up_slide");
        filter.addAction("view_click_sd_wifi");
        filter.addAction("view_click_connected_wifi");
        filter.addAction("view_click_open_wifi");
        filter.addAction("view_click_other_wifi");
        filter.addAction("view_click_more_button");
        filter.addAction("view_click_more_click_debug");
        LocalBroadcastManager.getInstance(tracker.context).registerReceiver(tracker.receiver, filter);

        TrackingReceiver.getInstance().sendEvent("activity_home_enter");
        // Resets the per-session flags: scan results are accepted, the first connection triggers
        // the home report, and the first refresh is not tracked as a click.
        this.scanEnabled = true;
        this.autoConnectPending = true;
        this.initialScan = true;
        this.fromIntent = false;
        scheduleRetry();
        WifiConnectManager instance = WifiConnectManager.getInstance();
        WifiConnectManager.WifiConnectCallback callback = this.wifiListener;
        // wifiListener is set at construction, so the no-op fallback is used only if that field is
        // null.
        if (callback != null) {
            instance.callback = callback;
        } else {
            instance.callback = new WifiConnectManager.NoOpCallback();
        }
        WifiConnectManager.getInstance().loadWifiList();

        WifiPluginManager.getInstance();
        // With plugin version "0.0.001", the view is asked to show the permission tip; in that
        // case scheduleRetry posts nothing.
        if ("0.0.001".equals(WifiPluginManager
                .getPluginVersion())) {
            this.view.showPermissionTip();
        }
    }

    /**
     * Posts RetryTask after 3000 ms unless the plugin version is "0.0.001" or SdkManager is
     * already registered. RetryTask calls back here, so this repeats every 3 seconds until
     * registration succeeds or detachView cancels it.
     */
    final void scheduleRetry() {
        WifiPluginManager.getInstance();
        if (!"0.0.001".equals(WifiPluginManager
                .getPluginVersion()) &&
                !SdkManager.registered) {
            SdkManager
                    .getInstance().mainHandler.postDelayed(this.retryTask, 3000);
        }
    }

    @Override
    public final void detachView() {
        // Teardown order: first cancel this presenter's delayed tasks, then detach
        // WifiConnectManager from the three listener registries and clear its static instance,
        // then clear every pending message on the main handler, including runnables posted by
        // WifiEventAdapter.
        SdkManager
                .getInstance().mainHandler.removeCallbacks(this.retryTask);
        SdkManager.getInstance().mainHandler.removeCallbacks(this.resetTask);
        WifiConnectManager connectManager = WifiConnectManager.getInstance();
        WifiScanListenerRegistry.getInstance().unregister(connectManager);
        ResultListenerRegistry.getInstance().unregister(connectManager);
        ListenerRegistry2.getInstance().unregister(connectManager);
        connectManager.enabled = false;
        WifiConnectManager.instance = null;
        SdkManager sdkManager = SdkManager.getInstance();
        if (sdkManager.mainHandler != null) {
            sdkManager.mainHandler.removeCallbacksAndMessages(null);
        }
        WifiPluginManager.getInstance();
        WifiPluginManager.cancelReload();
        WifiController controller = WifiController.getInstance();
        if (ConfigFlags.enabled) {
            Logger.logInfo("LorleZaWifiManager.destroy()");
        }
        // Receiver unregistration and the WifiController reset are wrapped so that a failure there
        // does not stop the exit event and the tracker unregistration below.
        try {
            SdkManager.getInstance();
            Context context = SdkManager.getContext();
            if (context != null && controller.stateReceiver != null) {
                context.unregisterReceiver(controller.stateReceiver);
            }
            SdkManager.getInstance().mainHandler.removeCallbacks(WifiController.scanTask);
            WifiController.instance = null;
            controller.wifiManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The exit event is sent before the tracking receiver is unregistered.
        TrackingReceiver.getInstance().sendEvent("activity_home_exit");
        TrackingReceiver tracker = TrackingReceiver.getInstance();
        LocalBroadcastManager.getInstance(tracker.context).unregisterReceiver(tracker.receiver);
    }

    @Override
    public final void onCardClick() {
        TrackingReceiver.getInstance().sendEvent("view_click_card");
    }

    @Override
    public final void onDisconnectClick() {
        TrackingReceiver.getInstance().sendEvent("view_click_wifi_disconnect");
    }

    @Override
    public final void refreshWifi() {
        // Re-opens the scan gate and marks the list as restricted until the next scan result
        // arrives in onGroupsUpdated.
        this.scanEnabled = true;
        this.restricted = true;
        WifiConnectManager instance = WifiConnectManager.getInstance();
        boolean requested;
        // scanRequested is true only when SdkManager has attempted registration and the refresh
        // was not started by a launch intent.
        if ((!SdkManager.registerAttempted) || this.fromIntent) {
            requested = false;
        } else {
            requested = true;
        }
        instance.scanRequested = requested;
        WifiConnectManager.getInstance().scanPending = true;
        if (ConfigFlags.enabled) {
            Logger.logDebug(
                    "WifiConnectManager.requestScanWifi()  #  requestScanWifi("
                            + requested + ")");
        }
        WifiController.getInstance().scheduleScan();
        if (this.fromIntent) {
            this.fromIntent = false;
        }
        // The refresh click is tracked except on the first refresh after attachView, which is
        // automatic.
        if (!this.initialScan) {
            TrackingReceiver.getInstance().sendEvent("view_click_refresh");
        }
        this.initialScan = false;
    }

    @Override
    public final void handleLaunchIntent(Intent intent) {
        // Stores a network in pendingWifi for onGroupsUpdated to connect once the next scan result
        // arrives. With both SSID and password, a new WifiVo is built, with the level defaulting
        // to the plugin's loaded status. With only an SSID, the network is looked up in the
        // current list, and pendingWifi may be set to null.
        if (intent != null) {
            String ssid = intent.getStringExtra("");
            String password = intent.getStringExtra("");

            if (SdkUtils.isNotBlank(ssid)) {
                if (ConfigFlags.enabled) {
                    Logger.logDebug(
                            "WifiManagerBaseActivity.onCreate()  #  ssid from intent: "
                                    + ssid);
                }

                if (SdkUtils.isNotBlank(password)) {
                    this.fromIntent = true;

                    WifiPluginManager.getInstance();
                    int level = intent.getIntExtra("",
                            WifiPluginManager.getStatusLoaded());

                    WifiVo vo = new WifiVo();
                    vo.ssid = (ssid);
                    vo.password = (password);
                    vo.level = (level);
                    WifiConnectManager.getInstance().pendingWifi = vo;
                } else {
                    WifiVo vo = WifiConnectManager.getInstance().findWifiBySsid(ssid);
                    WifiConnectManager.getInstance().pendingWifi = vo;
                }
            }
        }
    }

    @Override
    public final void handleResultIntent(Intent intent) {
        // Routes a result intent by an integer action code. Matching is exact: 1 connects and
        // shows status, 2 shows the scan, 4 shows the favorite dialog unless the boolean extra is
        // false, 8 opens the detail page, and 16 forgets the network. Any other value, including
        // the default 0, does nothing.
        if (intent == null) {
            return;
        }
        WifiVo wifiVo = (WifiVo) intent.getParcelableExtra("sd544037402146");
        if (wifiVo == null) {
            return;
        }

        switch (intent.getIntExtra("sd33525151464519564736", 0)) {
            case 1:
                readyToConnectWifi(wifiVo);
                view.showWifiStatus(wifiVo);
                break;
            case 2:
                view.showScan();
                break;
            case 4:
                if (intent.getBooleanExtra("sd40502240374024645453634513635", true)) {
                    view.showWifiFavoriteDialog(wifiVo);
                    break;
                }
                break;
            case 8:
                view.showWifiDetailPage(wifiVo);
                break;
            case 16:
                // The removing flag lets the next onScanStarted callback end the loading state
                // started here.
                this.removing = true;
                WifiConnectManager.getInstance().forgetWifi(wifiVo);
                this.view.showLoading();
                break;
        }
    }

    /**
     * Decides how to start a connection. If a connection is already in progress (connectState 2 or
     * 8), only the connected view is shown. Otherwise, a network with width or height 1, or
     * priority above 0, that has rssi below -65 goes to the password view; everything else goes to
     * tryConnectWifi. For example, height 1 with rssi -70 shows the password view, and with rssi
     * -60 it tries to connect.
     */
    private void readyToConnectWifi(WifiVo wifiVo) {
        if (wifiVo != null) {
            if (ConfigFlags.enabled) {
                Logger.logDebug(
                        "WifiManagerBaseActivity.ready2ConnectWifi()  #  ssid = "
                                + wifiVo.ssid);
            }

            WifiConnectManager instance = WifiConnectManager
                    .getInstance();

            boolean b;
            if (instance.connectState == 2
                    || instance.connectState == 8) {
                b = true;
            } else {
                b = false;
            }

            if (b) {
                if (ConfigFlags.enabled) {
                    Logger.logDebug(
                            "WifiManagerBaseActivity.ready2ConnectWifi()  #  wifi connecting...");
                }
                this.view.showWifiConnected(wifiVo);
            } else if ((wifiVo.width == 1 || wifiVo.height == 1 || wifiVo.priority > 0) &&
                    wifiVo.rssi < -65) {
                this.view.showWifiPassword(wifiVo);
            } else {
                tryConnectWifi(wifiVo);
            }
        }
    }

    @Override
    public final void tryConnectWifi(WifiVo wifiVo) {
        if (wifiVo != null) {
            // A network with width 1, priority above 0, or a non-blank password is connected at
            // once. Otherwise it connects only when its level equals the plugin's ready status;
            // any other level shows the report view.
            if (wifiVo.width == 1 || wifiVo.priority > 0 ||
                    SdkUtils.isNotBlank(wifiVo.password)) {
                connectWifi(wifiVo);
                return;
            }

            int level = wifiVo.level;
            WifiPluginManager.getInstance();
            if (level == WifiPluginManager
                    .getStatusReady()) {
                connectWifi(wifiVo);
            } else {
                view.showWifiReport(wifiVo);
            }
        }
    }

    @Override
    public final void onWifiItemClick(WifiVo wifiVo, SdWebView sdWebView, String url) {
        if (wifiVo != null) {
            // While a refresh is pending, clicks only show the refreshing state; the item whose
            // SSID equals the free-group label is ignored.
            if (this.restricted) {
                this.view.showRefreshing();
            } else if (wifiVo.ssid == null ||
                    !wifiVo.ssid.equals(SdkUtils
                            .getFreeGroupLabel())) {
                int level = wifiVo.level;
                WifiPluginManager.getInstance();
                // Only levels equal to the plugin's ready, active or loaded status react to a
                // click; items at other levels do nothing.
                if (level == WifiPluginManager
                        .getStatusReady() ||
                        wifiVo.level == WifiPluginManager
                                .getStatusActive() ||
                        wifiVo.level == WifiPluginManager
                                .getStatusLoaded()) {
                    readyToConnectWifi(wifiVo);

                    // The tracking event depends on the item: width or height 1 gives "sd_wifi",
                    // priority above 0 gives "connected_wifi", the ready level gives "open_wifi",
                    // and the rest give "other_wifi".
                    if (wifiVo.height == 1 || wifiVo.width == 1) {
                        TrackingReceiver.getInstance().sendEvent("view_click_sd_wifi");
                    } else {
                        if (wifiVo.priority > 0) {
                            TrackingReceiver
                                    .getInstance().sendEvent("view_click_connected_wifi");
                        } else if (wifiVo.level == WifiPluginManager
                                .getStatusReady()) {
                            TrackingReceiver.getInstance().sendEvent("view_click_open_wifi");
                        } else {
                            TrackingReceiver.getInstance().sendEvent("view_click_other_wifi");
                        }
                    }

                    this.view.loadWebPage(sdWebView, url);
                }
            }
        }
    }

    @Override
    public final boolean onWifiItemLongClick(WifiVo wifiVo, boolean z) {
        // Always returns true, so the long click counts as handled even when it is ignored. The
        // second argument to updateWifiItem is true only when the item's SSID matches the
        // controller's current SSID.
        if (this.restricted) {
            this.view.showRefreshing();
        } else if (wifiVo.ssid == null || !wifiVo.ssid.equals(SdkUtils.getFreeGroupLabel())) {
            this.view.updateWifiItem(wifiVo,
                    wifiVo.ssid != null
                            && wifiVo.ssid.equals(WifiController.getInstance().getCurrentSsid()), z);
        }
        return true;
    }

    @Override
    public final void refreshConnectedItem(boolean z) {
        if (this.connected) {
            this.view.updateWifiItem(
                    WifiConnectManager.getInstance().currentWifi, true, z);
        }
    }

    @Override
    public final void showCurrentWifi() {
        // Shows the menu for the current network only when Wi-Fi is connected and that SSID is in
        // the manager's list; in that case it also sets the connected flag. In every other case
        // the plain list is shown.
        if (WifiController.getInstance().isWifiConnected()) {
            WifiVo wifiVo = WifiConnectManager.getInstance()
                    .getWifiBySsid(WifiController.getInstance().getCurrentSsid());
            if (wifiVo != null) {
                this.connected = true;
                this.view.showWifiMenu(wifiVo);
                return;
            }
        }
        view.showWifiList();
    }

    @Override
    public final boolean isWifiEnabled() {
        return WifiController.getInstance().isWifiEnabled();
    }

    @Override
    public final void disableNetwork(int i) {
        WifiController.getInstance().disableNetworkById(i);
    }

    @Override
    public final void showTargetWifiReport() {
        this.view.showWifiReport(WifiConnectManager.getInstance().targetWifi);
    }

    @Override
    public final void onShowCard() {
        TrackingReceiver.getInstance().sendEvent("view_click_show_card");
    }

    @Override
    public final void onUpSlide() {
        TrackingReceiver.getInstance().sendEvent("view_click_up_slide");
    }

    @Override
    public final void onMoreButtonClick() {
        TrackingReceiver.getInstance().sendEvent("view_click_more_button");
    }

    @Override
    public final void disconnectWifi() {
        WifiConnectManager.getInstance().disconnectCurrent(false);
    }

    @Override
    public final boolean isWifiConnected() {
        return WifiController.getInstance().isWifiConnected();
    }

    @Override
    public final void enableWifi() {
        WifiController.getInstance().enableWifi();
    }

    @Override
    public final void initScreenSize() {
        // Fixed values, read as strings by createDeviceInfo: after this call the device info
        // reports "640" by "270".
        this.screenWidth = 640;
        this.screenHeight = 270;
    }

    @Override
    public final void notifyStatus(String keyword) {
        this.authRepository.notifyStatus(keyword);
    }

    @Override
    public final void toggleWifi() {
        // The click is tracked even when the toggle is refused. While a switch is in progress, a
        // second tap only opens the detail dialog.
        TrackingReceiver.getInstance().sendEvent("view_click_wifi_switcher");
        if (this.wifiSwitching) {
            this.view.showWifiDetailDialog();
            return;
        }
        // Marks the switch as in progress and schedules ResetTask after 5000 ms, so the flag
        // clears even if no state callback arrives.
        this.wifiSwitching = true;
        SdkManager.getInstance().mainHandler.postDelayed(this.resetTask, 5000);
        if (!WifiController.getInstance().isWifiEnabled()) {
            WifiController.getInstance().enableWifi();
        } else {
            WifiController controller = WifiController.getInstance();
            // The controller's WifiManager may have been cleared by detachView, so it is fetched
            // again from the application context before Wi-Fi is disabled.
            if (controller.wifiManager == null) {
                SdkManager.getInstance();
                controller.wifiManager = (WifiManager) SdkManager.getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            }
            controller.wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Handles the HomeEventReporter response. It holds the presenter weakly and does nothing once
     * the presenter is gone.
     */
    private static final class ResponseCallback implements BaseCmdHttpTask.ResultCallback {
        private WeakReference<WifiManagerPresenter> presenterRef;

        public ResponseCallback(WifiManagerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public final void onSuccess(String response) {
            if (this.presenterRef.get() != null) {
                Request request = new HomeEventReporter();
                if (!TextUtils.isEmpty(response)) {
                    HomeEventReporter.EventConfig config = (HomeEventReporter.EventConfig) request
                            .parse(response);
                    // Only a parsed response with code 100 prunes the database. Rows are deleted
                    // where the compared column is at most the value stored in preferences under
                    // TrackingReceiver's eventCacheKey.
                    if (config != null && config.code == 100) {
                        SdkManager
                                .getInstance();
                        Context context = SdkManager.getContext();
                        if (context != null) {
                            String value = PrefsUtil.getString(context, TrackingReceiver.getInstance().eventCacheKey);
                            DatabaseHelper
                                    .getInstance();
                            DatabaseHelper.getDatabase()
                                    .delete("sd15249561546404551", "sd51404436 <= ?", new String[]{value});
                        }
                    }
                }
            }
        }

        @Override
        public final void onFailure(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears wifiSwitching 5000 ms after toggleWifi, unless the presenter has been collected.
     */
    private static final class ResetTask implements Runnable {
        private WeakReference<WifiManagerPresenter> presenterRef;

        public ResetTask(WifiManagerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public final void run() {
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef
                    .get();
            if (presenter != null) {
                presenter.wifiSwitching = false;
            }
        }
    }

    /**
     * Each run asks SdkManager to register and then calls scheduleRetry, which posts this task
     * again while registration has not succeeded.
     */
    private static final class RetryTask implements Runnable {
        private WeakReference<WifiManagerPresenter> presenterRef;

        public RetryTask(WifiManagerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public final void run() {
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef
                    .get();
            if (presenter != null) {
                SdkManager.getInstance().register();
                presenter.scheduleRetry();
            }
        }
    }

    /**
     * Wifi event adapter.
     */
    private static final class WifiEventAdapter implements WifiConnectManager.WifiConnectCallback {
        /**
         * Every callback reads the presenter from this weak reference and skips view work when it
         * has been collected.
         */
        private WeakReference<WifiManagerPresenter> presenterRef;

        public WifiEventAdapter(WifiManagerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public final void onPasswordVerifying(WifiVo wifiVo) {
            if (wifiVo != null && ConfigFlags.enabled) {
                Logger.logDebug("WifiManagerBaseActivity.onWifiPasswordVerifying()  #  wifiVo.ssid = " + wifiVo.ssid);
            }

            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                // Password verification and state updates both clear the connected flag, so
                // refreshConnectedItem stops updating the item until onWifiConnected.
                presenter.connected = false;
                presenter.view.showWifiRename();
            }
        }

        @Override
        public final void onWifiStateUpdated(WifiVo wifiVo) {
            if (wifiVo != null && ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiIpObtaining()  #  wifiVo.ssid = " + wifiVo.ssid);
            }

            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.connected = false;
                presenter.view.showWifiDelete(wifiVo);
            }
        }

        @Override
        public final void onWifiConnected(WifiVo wifiVo) {
            if (wifiVo != null && ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiConnected()  #  wifiVo.ssid = " + wifiVo.ssid + ", wifiVo.storeName = " + wifiVo.storeName);
            }
            WifiManagerPresenter presenter = this.presenterRef.get();
            if (presenter != null) {
                // Sets the connected flag and shows the menu. The HomeEventReporter request is
                // sent only on the first connection after attachView, because autoConnectPending
                // is cleared here.
                presenter.connected = true;
                presenter.view.showWifiMenu(wifiVo);
                if (presenter.autoConnectPending) {
                    new HomeEventReporter().execute(presenter.statusCallback);
                    presenter.autoConnectPending = false;
                }
            }
        }

        @Override
        public final void onConnectFailed() {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiPasswordIncorrect()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.view.showPlugin();
            }
        }

        @Override
        public final void onPortalDetected() {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiPortalRequired()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                WifiVo wifiVo = WifiConnectManager.getInstance().currentWifi;
                // Networks in currentWifi with height 1 show the tab chosen by their priority;
                // otherwise, or with no current network, the no-network view is shown.
                if (wifiVo == null || wifiVo.height != 1) {
                    presenter.view.showNoNetwork();
                } else {
                    presenter.view.showTab(wifiVo.priority);
                }
            }
        }

        @Override
        public final void onNetworkStatus(final boolean isAvailable) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiNetworkCheckResult()  #  isAvailable = " + isAvailable);
            }
            // View work is posted to the main handler. When the network is available, a detail
            // request is sent with freshly built device info; otherwise loading is hidden.
            final WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                ((SdkManager) SdkManager
                        .getInstance()).mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        presenter.view.hideConnecting();
                        presenter.view.showItemCount(ResourceIds.Strings.lorleza_sdk_auth_status_desc_connected);
                        if (isAvailable) {
                            presenter.authRepository.requestDetail(presenter.createDeviceInfo(),
                                    new ModelListener.DataCallback() {
                                        @Override
                                        public final void onResult(ApInfo apInfo) {
                                            if (apInfo != null) {
                                                // The result is applied to currentWifi as read when
                                                // the response arrives, not when the request was
                                                // made; with no current network the response is
                                                // dropped.
                                                WifiVo wifiVo = WifiConnectManager.getInstance().currentWifi;
                                                if (wifiVo != null) {
                                                    wifiVo.token = apInfo.token;
                                                    wifiVo.title = apInfo.title;
                                                    wifiVo.count = apInfo.count;
                                                    wifiVo.index = apInfo.index;
                                                    wifiVo.message = apInfo.message;
                                                    presenter.view.showWifiDetail(wifiVo);
                                                    presenter.view.showWifiFavorite(wifiVo);
                                                }
                                            }
                                        }
                                    });
                        } else {
                            presenter.view.hideLoading();
                        }
                    }
                });
            }
        }

        @Override
        public final void onDisconnected() {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiDisconnected()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.view.showSettings();
            }
        }

        @Override
        public final void onScanStarted() {
            if (ConfigFlags.enabled) {
                Logger.logDebug("WifiManagerBaseActivity.onWifiRemoveFailed()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            // Reacts only after a forget started in handleResultIntent; the flag is cleared so the
            // update view is shown once per forget.
            if (presenter != null && presenter.removing) {
                presenter.removing = false;
                presenter.view.showUpdate();
            }
        }

        @Override
        public final void onWifiSwitching(final String ssid) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiConnectingSsidChanged()  #  ssid: " + ssid);
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.view.showMessage(ssid);
                presenter.view.showRefresh();
            }
        }

        @Override
        public final void onGroupsChanged(LinkedHashMap<String, List<WifiVo>> linkedHashMap) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiItemMapChanged()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.view.showWifiGroups(linkedHashMap);
            }
        }

        @Override
        public final void onStateConnecting() {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiEnabled()");
            }
            final WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.wifiSwitching = false;
                presenter.scanEnabled = true;
                presenter.view.showDialog();
                SdkManager
                        .getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (presenter.wifiSwitching || !WifiController.getInstance().isWifiEnabled()) {
                            return;
                        }
                        presenter.view.showLoading();
                    }
                }, 1000);
            }
        }

        @Override
        public final void onStateScanning() {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiEnabling()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.wifiSwitching = true;
                presenter.scanEnabled = true;
                presenter.view.dismissDialog();
            }
        }

        @Override
        public final void onStateIdle() {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiDisabled()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.wifiSwitching = false;
                presenter.scanEnabled = false;
                presenter.view.showSuccessToast();
            }
        }

        @Override
        public final void onStateOff() {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiDisabling()");
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.wifiSwitching = true;
                presenter.scanEnabled = false;
                presenter.view.showFailToast();
            }
        }

        @Override
        public final void onOnlineResult(final int result) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiOnlineResult()  #  result = " + result);
            }
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.view.showProgress(result);
            }
        }

        @Override
        public final void onFreeWifiUnavailable() {
            WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            if (presenter != null) {
                presenter.view.hideUpdate();
            }
        }

        @Override
        public final void onCountChanged(final int count) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onFreeWifiFound()  #  num = " + count);
            }
            final WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            // Counts are forwarded only while the scan gate is open, and the view call is posted
            // to the main handler.
            if (presenter != null && presenter.scanEnabled) {
                SdkManager
                        .getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        presenter.view.hideItem(count);
                    }
                });
            }
        }

        @Override
        public final void onGroupsUpdated(final LinkedHashMap<String, List<WifiVo>> scanResults) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("WifiManagerBaseActivity.onWifiScanResultChanged()");
            }
            final WifiManagerPresenter presenter = (WifiManagerPresenter) this.presenterRef.get();
            // Consumes the scan gate, so later results are ignored until refreshWifi or a state
            // callback re-opens it. The posted runnable lifts the restriction, shows the groups
            // and the current network, then connects any pendingWifi.
            if (presenter != null && presenter.scanEnabled && scanResults != null) {
                presenter.scanEnabled = false;
                SdkManager
                        .getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        WifiVo pending;
                        presenter.restricted = false;
                        presenter.view.showWifiHistory(scanResults);
                        WifiVo currentWifi = WifiConnectManager.getInstance().currentWifi;
                        if (currentWifi != null) {
                            presenter.view.showWifiSpeed(currentWifi);
                            presenter.view.showWifiDetail(currentWifi);
                        }
                        pending = WifiConnectManager.getInstance().pendingWifi;
                        if (pending != null) {
                            // pendingWifi is cleared before connectWifi runs, so a network from a
                            // launch intent is connected only once.
                            WifiConnectManager.getInstance().pendingWifi = null;
                            presenter.connectWifi(pending);
                        }
                    }
                });
            }
        }
    }
}
