/*
 * Runs the Wi-Fi list screen as the view side of a presenter contract: the presenter calls the
 * WifiView methods here to switch between a loading panel, the grouped network list, a connection
 * info card and an embedded web panel, while taps, scrolls and pulls are forwarded back to the
 * presenter. onCreate builds every view, the pull-to-refresh header and the web view, then hands
 * the launch intent to the presenter and starts the loading hint. Two self-reposting runnables
 * share the SdkManager main handler and must be removed there, which onDestroy does.
 */
package com.lorleza.wifi.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.adapter.ExpandTrackingAdapter;
import com.lorleza.wifi.sdk.adapter.WifiListAdapter;
import com.lorleza.wifi.sdk.callback.ListenerMarker;
import com.lorleza.wifi.sdk.callback.ListenerRegistry;
import com.lorleza.wifi.sdk.core.BitmapLoader;
import com.lorleza.wifi.sdk.core.DialogManager;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.TextConfig;
import com.lorleza.wifi.sdk.core.ThemeConfig;
import com.lorleza.wifi.sdk.core.WifiPluginManager;
import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.presenter.BasePresenter;
import com.lorleza.wifi.sdk.presenter.WifiContract;
import com.lorleza.wifi.sdk.presenter.WifiManagerPresenter;
import com.lorleza.wifi.sdk.util.Logger;
import com.lorleza.wifi.sdk.util.PrefsUtil;
import com.lorleza.wifi.sdk.util.SdkUtils;
import com.lorleza.wifi.sdk.view.MoreActivity;
import com.lorleza.wifi.sdk.view.WifiInputPasswordDialogActivity;
import com.lorleza.wifi.sdk.widget.CircleLoadingDrawable;
import com.lorleza.wifi.sdk.widget.EllipsisLengthFilter;
import com.lorleza.wifi.sdk.widget.FloatingGroupExpandableListView;
import com.lorleza.wifi.sdk.widget.SdWebView;
import com.lorleza.wifi.sdk.widget.TapDetector;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * Abstract screen base that keeps all Wi-Fi UI state in view visibility: loadingLayout for the
 * first load, wifiContentLayout for the list, infoArea for the connection card, and
 * webViewContainer plus storeInfoCheckBox for the web panel, whose checked flag mirrors whether
 * that panel is open.
 */
public abstract class WifiManagerBaseActivity extends BaseActivity implements
        ListenerMarker, WifiContract.WifiView, SdWebView.OutsideTouchListener {

    /**
     * Protected so subclasses can reach the list; it receives a footer in onCreate and an
     * ExpandTrackingAdapter each time showWifiHistory runs.
     */
    protected FloatingGroupExpandableListView listView;

    private TextView loadingInfoText;

    /**
     * Cached in onCreate and read later by LoadingTextRunnable, so that runnable must not be
     * posted before onCreate has assigned it.
     */
    private Resources resources;
    private RelativeLayout wifiContentLayout;
    private TextView connectingSsidText;
    private TextView authDescText;
    private TextView connectingStoreName;
    private ImageView storeIcon;
    private LinearLayout loadingLayout;
    private RelativeLayout infoCloseArea;
    private ImageView wifiSwitchIcon;
    private TextView connectingDotText;
    private TextView disconnectButton;
    private TextView networkUnavailableText;
    private TextView desc1Text;
    private TextView desc2Text;

    private StoreHouseHeader refreshHeader;
    private PtrClassicFrameLayout pullRefreshLayout;
    /**
     * Drawable ids for the Wi-Fi switch icon, picked once in onCreate from ThemeConfig when it
     * gives a non-zero id, otherwise from the SDK defaults.
     */
    private int wifiOnIconRes;
    private int wifiOffIconRes;
    /**
     * Animation step for the connecting dots, kept between 0 and 2 by DotsRunnable so the label
     * shows one to three dots.
     */
    private int dotCount;

    private LinearLayout infoArea;
    private View wifiInfoBar;

    /**
     * First visible row from the previous onScroll call, used to detect downward scrolling.
     */
    private int lastFirstVisibleItem;
    /**
     * Visible only while the web panel holds loaded content; its checked state records whether
     * that panel is currently expanded.
     */
    private CheckBox storeInfoCheckBox;
    
    /**
     * Builds the grouped list rows and the per-row info views; created near the end of onCreate,
     * so WifiView callbacks that arrive earlier find it null and are guarded.
     */
    private WifiListAdapter wifiListController;
    private RelativeLayout webViewContainer;
    private SdWebView webView;
    private View separatorView;
    
    private TextView footerView;
    /**
     * Package-private so the static RefreshHandler can reach it through its weak reference.
     */
    WifiContract.WifiPresenter presenter = new WifiManagerPresenter();

    /**
     * Consumes the web view's outside touch only when the disconnected state is on screen, in
     * which case the panel and card are dismissed.
     */
    @Override
    public final boolean onOutsideTouch(MotionEvent event) {
        return hideWebViewIfShown();
    }

    /**
     * A non-blank token is loaded as the web panel URL and the list's own info row is closed so
     * only one detail view is open; a blank token hides and clears the panel.
     */
    @Override
    public final void showWifiDetail(WifiVo wifiVo) {
        if (SdkUtils.isNotBlank(wifiVo.token)) {
            showWebViewInfo(wifiVo);
            if (wifiListController != null) {
                wifiListController.closeInfo();
            }
        } else {
            hideWebView();
        }
    }

    /**
     * Starts the pull-to-refresh animation from code, so the refresh header appears as if the user
     * had pulled; the layout is null after onDestroy, hence the check.
     */
    @Override
    public final void showLoading() {
        if (pullRefreshLayout != null) {
            PtrFrameLayout layout = pullRefreshLayout;
            layout.autoRefresh();
        }
    }

    /**
     * Teardown releases shared singletons: the activity is removed from the listener registry,
     * pending messages on both refresh views are dropped, keyed dialogs are forgotten, and the
     * dots and loading runnables are removed from the shared main handler, since otherwise they
     * would keep reposting themselves every 300 and 3000 ms.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ConfigFlags.enabled) {
            Logger.logWarn("WifiManagerBaseActivity.onDestroy()");
        }
        ListenerRegistry.getInstance().unregister(this);
        pullRefreshLayout.getHandler().removeCallbacksAndMessages(null);
        refreshHeader.getHandler().removeCallbacksAndMessages(null);
        pullRefreshLayout = null;
        refreshHeader = null;
        DialogManager instance = DialogManager.getInstance();
        if (null != instance.dialogsByKey) {
            instance.dialogsByKey.clear();
        }
        SdkManager.getInstance().mainHandler.removeCallbacks(dotsRunnable);
        SdkManager.getInstance().mainHandler.removeCallbacks(loadingTextRunnable);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceIds.Layout.lorleza_sdk_activity_wifi_manager;
    }

    @Override
    protected final String getTitleText() {
        return TextConfig.getInstance().sdkName;
    }

    /**
     * Copies the SdkManager session fields into the bundle so onCreate can restore them after the
     * process is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("", SdkManager.appToken);
        outState.putString("", SdkManager.uid);
        outState.putString("", SdkManager.info);
    }

    /**
     * Builds the screen in a fixed order: register as listener, set up the list and footer, the
     * pull-to-refresh header, the web panel, click handlers and theming, then restore saved
     * session fields, create the list adapter and only then pass the launch intent to the
     * presenter so the views it updates already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
        // Removing before adding keeps at most one registration of this activity, even if onCreate
        // runs again on the same instance.
        listenerRegistry.unregister(this);
        listenerRegistry.listeners.add(this);
        
        resources = getResources();
        listView = (FloatingGroupExpandableListView) findViewById(ResourceIds.Id.listview_wifi);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Reports each downward scroll step: going from first row 3 to 5 calls onUpSlide once,
            // going from 5 to 4 does not; the last position is stored either way.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > lastFirstVisibleItem) {
                    presenter.onUpSlide();
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
        presenter.initScreenSize();
        footerView = (TextView) getLayoutInflater().inflate(
                ResourceIds.Layout.lorleza_sdk_listview_footer, null);
        final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, resources
                        .getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_listview_footer_view_height));
        footerView.setLayoutParams(lp);
        footerView.setGravity(Gravity.CENTER);
        
        String poweredByString = getString(ResourceIds.Strings.lorleza_sdk_powered_by);
        // When this preference is true the footer starts with only a space before the version line
        // instead of the powered-by text.
        final boolean dismissAppLogo = PrefsUtil.getBoolean(getApplicationContext(), "", false);
        final String footerContent = (dismissAppLogo ? "" : poweredByString) + " "
                + getString(ResourceIds.Strings.lorleza_sdk_version, "2.2.2",
                        WifiPluginManager.getInstance().getPluginVersion(), "debug1");
        footerView.setText(footerContent);
        listView.addFooterView(footerView);
        
        pullRefreshLayout = (PtrClassicFrameLayout)findViewById(ResourceIds.Id.layout_listview_pull_refresh);
        pullRefreshLayout.setPtrHandler(new RefreshHandler(this));

        refreshHeader = new StoreHouseHeader(getApplicationContext());
        // 15dp top padding, converted to pixels
        Context applicationContext = getApplicationContext();
        // The ternary handles a null application context by using zero; otherwise 15 dp is scaled
        // and rounded, for example density 1.5 gives 22.5 + 0.5 = 23 pixels and density 3.0 gives
        // 45.5, truncated to 45.
        refreshHeader.setPadding(0, applicationContext == null ? 0
                : (int) (applicationContext.getResources().getDisplayMetrics().density * 15.0F + 0.5F), 0, 0);
        // The header draws the refreshing string as a point path, so its animation spells that
        // text.
        refreshHeader.initWithPointList(in.srain.cube.views.ptr.header.StoreHousePath.getPath(getString(ResourceIds.Strings.lorleza_sdk_sys_refreshing)));
        pullRefreshLayout.setHeaderView(refreshHeader);
        pullRefreshLayout.addPtrUIHandler(refreshHeader);
        // Triggered here, after the header is attached, so the first refresh shows the animated
        // header while the presenter loads.
        showLoading();

        loadingInfoText = (TextView) findViewById(ResourceIds.Id.tv_wifi_loading_info);

        authDescText = (TextView) findViewById(ResourceIds.Id.tv_wifi_auth_desc);
        connectingDotText = (TextView) findViewById(ResourceIds.Id.tv_wifi_auth_connecting_dot);
        storeInfoCheckBox = (CheckBox) findViewById(ResourceIds.Id.cb_store_info_viz);

        wifiSwitchIcon = (ImageView) findViewById(ResourceIds.Id.iv_icon_wifi_switch);
        wifiInfoBar = findViewById(ResourceIds.Id.view_wifi_info_bar);
        storeIcon = (ImageView) findViewById(ResourceIds.Id.iv_icon_store);
        wifiContentLayout = (RelativeLayout) findViewById(ResourceIds.Id.rl_wifi_content);
        separatorView = findViewById(ResourceIds.Id.view_separator_store_info);
        
        webViewContainer = (RelativeLayout) findViewById(ResourceIds.Id.rl_webview_container);
        // The web view is created in code with the application context and a fixed height, then
        // added hidden; showWebViewInfo later resizes it per network.
        webView = new SdWebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(ResourceIds.Dimen.lorleza_sdk_height_store_info_azd));
        webView.setLayoutParams(layoutParams);
        webViewContainer.addView(webView);
        webViewContainer.setVisibility(View.GONE);

        connectingSsidText = (TextView) findViewById(ResourceIds.Id.tv_connecting_ssid);
        disconnectButton = (TextView) findViewById(ResourceIds.Id.tv_disconnect);
        networkUnavailableText = (TextView) findViewById(ResourceIds.Id.tv_network_unavailable);
        infoArea = (LinearLayout) findViewById(ResourceIds.Id.ll_wifi_info_area);
        infoCloseArea = (RelativeLayout) findViewById(ResourceIds.Id.rl_info_wifi_close_area);
        loadingLayout = (LinearLayout) findViewById(ResourceIds.Id.ll_wifi_loading);
        connectingStoreName = (TextView) findViewById(ResourceIds.Id.tv_connecting_store_name);
        desc1Text = (TextView) findViewById(ResourceIds.Id.tv_wifi_desc_1);
        desc2Text = (TextView) findViewById(ResourceIds.Id.tv_wifi_desc_2);

        disconnectButton.setOnClickListener(this);
        infoCloseArea.setOnClickListener(this);
        wifiInfoBar.setOnClickListener(this);
        // Long-pressing the info bar asks the presenter to refresh the connected entry, passing
        // whether the web panel is currently open.
        wifiInfoBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean visible = webView.getVisibility() == View.VISIBLE;
                presenter.refreshConnectedItem(visible);
                return true;
            }
        });
        // The activity itself receives outside touches first; showWebViewInfo replaces this
        // listener with a TapDetector when a network carries a message.
        webView.setOutsideOnTouchListener(this);

        if (ThemeConfig.getInstance().mainStyleButtonText != 0) {
            disconnectButton.setBackgroundResource(ThemeConfig.getInstance().mainStyleButtonText);
        }
        if (ThemeConfig.getInstance().fallbackColorStates != null) {
            disconnectButton.setTextColor(ThemeConfig.getInstance().fallbackColorStates);
        }
        if (ThemeConfig.getInstance().mainSwitchWifioff != 0) {
            wifiOnIconRes = ThemeConfig.getInstance().mainSwitchWifioff;
        } else {
            wifiOnIconRes = ResourceIds.Drawable2.lorleza_sdk_icon_switch_wifi_on;
        }
        if (ThemeConfig.getInstance().mainSwitchWifion != 0) {
            wifiOffIconRes = ThemeConfig.getInstance().mainSwitchWifion;
        } else {
            wifiOffIconRes = ResourceIds.Drawable2.lorleza_sdk_icon_switch_wifi_off;
        }
        // Header text color falls back in order: mainRefreshBg, then loadingAnimationColor, then
        // the SDK default color, each theme value counting only when non-zero.
        if (null != refreshHeader) {
            int refreshBg = ThemeConfig.getInstance().mainRefreshBg;
            if (refreshBg != 0) {
                refreshHeader.setTextColor(refreshBg);
            } else {
                int loadingAnimationColor = ThemeConfig.getInstance().loadingAnimationColor;
                if (loadingAnimationColor != 0) {
                    refreshHeader.setTextColor(loadingAnimationColor);
                } else {
                    refreshHeader.setTextColor(resources
                            .getColor(ResourceIds.Color2.lorleza_sdk_main_style_bg));
                }
            }
        }

        wifiSwitchIcon.setVisibility(View.VISIBLE);
        wifiSwitchIcon.setOnClickListener(this);
        // The icon reflects the radio state at creation; later showDialog, dismissDialog and the
        // toast callbacks switch it.
        if (presenter.isWifiEnabled()) {
            wifiSwitchIcon.setImageResource(wifiOnIconRes);
        } else {
            wifiSwitchIcon.setImageResource(wifiOffIconRes);
        }
        final ImageView titleMore = (ImageView) findViewById(ResourceIds.Id.iv_title_bar_more);

        // Uses the same preference lookup as the footer: when it is true the more button is hidden
        // and gets no click handler.
        if (!PrefsUtil.getBoolean(getApplicationContext(), "", false)) {
            if (ThemeConfig.getInstance().titleBarMore != 0) {
                titleMore.setImageResource(ThemeConfig.getInstance().titleBarMore);
            }
            int paddingTwentyFour = resources.getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_title_bar_view_padding);
            titleMore.setPadding(paddingTwentyFour, 0, paddingTwentyFour, 0);
            titleMore.setOnClickListener(this);
            titleMore.setVisibility(View.VISIBLE);
        } else {
            titleMore.setVisibility(View.GONE);
        }
        desc1Text.setText(TextConfig.getInstance().closeDescription1);
        desc2Text.setText(TextConfig.getInstance().closeDescription2);

        // The custom circular drawable is applied only above API level 10; older devices keep the
        // default indeterminate spinner.
        if (Build.VERSION.SDK_INT > 10) {
            final ProgressBar loading = (ProgressBar) findViewById(ResourceIds.Id.pb_wifi_list_loading);
            final CircleLoadingDrawable.CircleColors circleColors =
                    new CircleLoadingDrawable.CircleColors(this);
            loading.setIndeterminateDrawable(new CircleLoadingDrawable(circleColors.colors));
        }

        // Restores the static SdkManager session fields saved in onSaveInstanceState; logging
        // reports only whether the token is set, not its value.
        if (savedInstanceState != null) {
            SdkManager.appToken = savedInstanceState.getString("");
            if (ConfigFlags.enabled) {
                Logger.logDebug("WifiManagerBaseActivity.onCreate()  #  SdkManager.token from savedInstanceState : "
                        + (SdkManager.appToken != null ? "<set>" : "null"));
            }
            SdkManager.uid = savedInstanceState.getString("");
            if (ConfigFlags.enabled) {
                Logger.logDebug("WifiManagerBaseActivity.onCreate()  #  SdkManager.uid from savedInstanceState : " + SdkManager.uid);
            }
            SdkManager.info = savedInstanceState.getString("");
            if (ConfigFlags.enabled) {
                Logger.logDebug("WifiManagerBaseActivity.onCreate()  #  SdkManager.info from savedInstanceState : " + SdkManager.info);
            }
        }
        // The adapter is built here, after the views and presenter exist, because the presenter's
        // reaction to the launch intent may call back into methods that use it.
        wifiListController = new WifiListAdapter(this, presenter);
        presenter.handleLaunchIntent(getIntent());
        showLoadingAnimation();
    }

    /**
     * Shows the network-unavailable message in a plain dialog.
     */
    @Override
    public final void hideLoading() {
        String message = getString(ResourceIds.Strings.lorleza_sdk_dialog_info_wifi_network_unavailable);
        DialogManager.getInstance().showDialog(this, message);
    }

    /**
     * On confirm the presenter is asked to disable the network identified by the tab argument
     * captured by the callback.
     */
    @Override
    public final void showTab(final int tab) {
        String message = getString(ResourceIds.Strings.lorleza_sdk_dialog_info_portal_login_fail);
        DialogManager.getInstance().showConfirmDialog(this,
                getString(ResourceIds.Strings.lorleza_sdk_dialog_title_info), message,
                getString(ResourceIds.Strings.lorleza_sdk_button_confirm),
                new DialogManager.ClickCallback() {
                    @Override
                    public void onConfirm() {
                        presenter.disableNetwork(tab);
                    }
                });
    }

    @Override
    public final void showNoNetwork() {
        String message =
                getString(ResourceIds.Strings.lorleza_sdk_dialog_info_need_portal);
        DialogManager.getInstance().showConfirmDialog(this,
                getString(ResourceIds.Strings.lorleza_sdk_dialog_title_info), message,
                getString(ResourceIds.Strings.lorleza_sdk_button_confirm),
                new DialogManager.ClickCallback() {
                    @Override
                    public void onConfirm() {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://www.baidu.com"));
                        startActivity(i);
                    }
                });
    }

    /**
     * Confirming opens the password flow through the presenter, which in turn can call
     * showWifiReport to start the password input screen.
     */
    private void showPasswordIncorrectDialog() {
        String message =
                getString(ResourceIds.Strings.lorleza_sdk_dialog_info_wifi_password_incorrect);
        DialogManager.getInstance().showConfirmDialog(this,
                getString(ResourceIds.Strings.lorleza_sdk_dialog_title_wifi_password_incorrect), message,
                getString(ResourceIds.Strings.lorleza_sdk_button_input_password),
                new DialogManager.ClickCallback() {
                    @Override
                    public void onConfirm() {
                        presenter.showTargetWifiReport();
                    }
                });
    }

    /**
     * Uses the keyed dialog API so the dialog is tracked in DialogManager's key map, which
     * onDestroy clears.
     */
    private void showConnectFailDialog(String message) {
        DialogManager.getInstance().showDialogWithKey(this,
                getString(ResourceIds.Strings.lorleza_sdk_dialog_title_wifi_connect_fail), message,
                getString(ResourceIds.Strings.lorleza_sdk_button_confirm));
    }

    @Override
    public final void showRefresh() {
        String message =
                getString(ResourceIds.Strings.lorleza_sdk_dialog_info_wifi_connect_fail_release);
        showConnectFailDialog(message);
    }

    @Override
    public final void showMessage(String msg) {
        connectingSsidText.setText(msg);
    }

    /**
     * On confirm the presenter retries the connection with the captured network; showWifiMenu
     * later closes any still-open dialogs stored under this same message string.
     */
    @Override
    public final void showWifiConnected(final WifiVo vo) {
        String title = getString(ResourceIds.Strings.lorleza_sdk_dialog_title_info);
        String message =
                getString(ResourceIds.Strings.lorleza_sdk_dialog_info_switch_wifi);
        DialogManager.getInstance().showConfirmDialog(this, title, message,
                getString(ResourceIds.Strings.lorleza_sdk_button_confirm),
                new DialogManager.ClickCallback() {
                    @Override
                    public void onConfirm() {
                        presenter.tryConnectWifi(vo);
                    }
                });
    }

    @Override
    public final void showWifiPassword(final WifiVo vo) {
        String title =
                getString(ResourceIds.Strings.lorleza_sdk_dialog_title_info);
        String message =
                getString(ResourceIds.Strings.lorleza_sdk_dialog_info_wifi_level_weak);
        DialogManager.getInstance().showConfirmDialog(this, title,
                message, getString(ResourceIds.Strings.lorleza_sdk_button_confirm),
                new DialogManager.ClickCallback() {
                    @Override
                    public void onConfirm() {
                        presenter.tryConnectWifi(vo);
                    }
                });
    }

    /**
     * Hides the connection card first, then asks for the password again.
     */
    @Override
    public final void showPlugin() {
        showWifiList();
        showPasswordIncorrectDialog();
    }

    /**
     * If the web panel or its checkbox is gone the card is simply hidden; otherwise the card stays
     * and switches to the disconnected look, which makes later outside touches and info bar taps
     * dismiss it through hideWebViewIfShown.
     */
    @Override
    public final void showSettings() {
        if (storeInfoCheckBox.getVisibility() == View.GONE
                || webViewContainer.getVisibility() == View.GONE) {
            showWifiList();
        } else {
            disconnectButton.setVisibility(View.GONE);
            networkUnavailableText.setVisibility(View.VISIBLE);
            authDescText
                    .setText(ResourceIds.Strings.lorleza_sdk_auth_status_desc_disconnected);
        }
    }

    /**
     * Puts the card into its connecting state: status text, no action buttons, the shorter SSID
     * limit, the network's labels, card shown, web panel cleared, dots running.
     */
    @Override
    public final void showWifiShare(WifiVo wifiVo) {
        authDescText
                .setText(ResourceIds.Strings.lorleza_sdk_auth_status_desc_connecting);
        hideConnectButtons();
        setSsidMaxLength(true);
        showWifiSpeed(wifiVo);

        showInfoArea();
        hideWebView();

        startDotsAnimation();
    }

    /**
     * Replaces all input filters on the SSID label with one ellipsizing filter, using the
     * connecting limit while connecting and the connected limit otherwise; the connecting value is
     * read in both cases but only used in the first.
     */
    private void setSsidMaxLength(boolean isConnecting) {
        final int maxLength;
        final int connectingMaxLength = getResources().getInteger(
                ResourceIds.Integer.lorleza_ssid_max_length_connecting);
        if (!isConnecting) {
            maxLength = getResources().getInteger(ResourceIds.Integer.lorleza_ssid_max_length_connected);
        } else {
            maxLength = connectingMaxLength;
        }
        connectingSsidText.setFilters(
                new InputFilter[] { new EllipsisLengthFilter(maxLength) });
    }

    /**
     * The count is passed to setText as an int, so TextView resolves it as a string resource id.
     */
    @Override
    public final void showItemCount(int count) {
        authDescText.setText(count);
    }

    /**
     * Shows the connected card, then closes the switch-network confirmation dialogs that are still
     * open, since the connection they asked about has been made, and drops their key so the map
     * does not keep dismissed dialogs.
     */
    @Override
    public final void showWifiMenu(final WifiVo wifiVo) {
        showInfoArea();
        authDescText.setText(
                ResourceIds.Strings.lorleza_sdk_auth_status_desc_checking_connectivity);
        setSsidMaxLength(false);
        disconnectButton.setVisibility(View.VISIBLE);
        networkUnavailableText.setVisibility(View.GONE);
        showWifiSpeed(wifiVo);

        // Close any "switch wifi" dialogs that are still open
        DialogManager dialogManager = DialogManager.getInstance();
        String dialogKey = getString(ResourceIds.Strings.lorleza_sdk_dialog_info_switch_wifi);
        if (dialogKey != null) {
            if (dialogManager.dialogsByKey != null) {
                List<Dialog> dialogs = dialogManager.dialogsByKey.get(dialogKey);
                if (dialogs != null) {
                    for (Dialog dialog : dialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
            if (dialogKey != null && dialogManager.dialogsByKey != null) {
                dialogManager.dialogsByKey.remove(dialogKey);
            }
        }

        startDotsAnimation();
    }

    /**
     * Removing before posting keeps a single dots loop; two posted copies would each repost and
     * double the update rate.
     */
    private void startDotsAnimation() {
        connectingDotText.setVisibility(View.VISIBLE);
        SdkManager.getInstance().mainHandler.removeCallbacks(dotsRunnable);
        SdkManager.getInstance().mainHandler.post(dotsRunnable);
    }

    /**
     * Hides the dots and stops their loop; dotCount keeps its value so the next start continues
     * from there.
     */
    @Override
    public final void hideConnecting() {
        connectingDotText.setVisibility(View.GONE);
        SdkManager.getInstance().mainHandler.removeCallbacks(dotsRunnable);
    }

    @Override
    public final void showWifiRename() {
        authDescText
                .setText(ResourceIds.Strings.lorleza_sdk_auth_status_desc_password_verifying);
        setSsidMaxLength(true);

        startDotsAnimation();
    }

    /**
     * Card state while an address is being obtained, laid out like the connecting state but with
     * its own status text.
     */
    @Override
    public final void showWifiDelete(WifiVo wifiVo) {
        authDescText.setText(ResourceIds.Strings.lorleza_sdk_auth_status_desc_ip_obtaining);

        showInfoArea();
        setSsidMaxLength(true);
        showWifiSpeed(wifiVo);

        hideConnectButtons();
        hideWebView();

        startDotsAnimation();
    }

    /**
     * A null network changes nothing; a null SSID keeps the previous label text. With a non-blank
     * province the store line is shown and both labels use the small font, otherwise the store
     * line is hidden and the labels use the medium font, before the icon is updated.
     */
    @Override
    public final void showWifiSpeed(WifiVo wifiVo) {
        if (wifiVo != null) {
            String ssid = wifiVo.ssid;
            if (ssid != null) {
                showMessage(ssid);
            }

            String address = wifiVo.province;
            if (SdkUtils.isNotBlank(address)) {
                connectingStoreName.setText(address);
                connectingStoreName.setVisibility(View.VISIBLE);
                connectingSsidText.setTextColor(resources.getColor(
                        ResourceIds.Color2.lorleza_sdk_label_wifi_ssid));
                connectingSsidText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(
                                ResourceIds.Dimen.lorleza_sdk_font_size_small));
                authDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(
                                ResourceIds.Dimen.lorleza_sdk_font_size_small));
            } else {
                connectingStoreName.setVisibility(View.GONE);
                connectingSsidText.setTextColor(resources.getColor(
                        ResourceIds.Color2.lorleza_sdk_label_store_name));
                connectingSsidText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_font_size_medium));
                authDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_font_size_medium));
            }

            showWifiFavorite(wifiVo);
        }
    }

    /**
     * Expects a non-null network. A non-blank URL is resolved through SdkUtils.getConfigValue and
     * loaded into a square icon sized from one dimension, with the default store drawable as
     * placeholder; a blank URL hides the icon.
     */
    @Override
    public final void showWifiFavorite(final WifiVo wifiVo) {
        String avatarUrl = wifiVo.url;
        if (SdkUtils.isNotBlank(avatarUrl)) {
            if (ConfigFlags.enabled) {
                Logger.logDebug("WifiManagerBaseActivity.handleStoreLogo()  #  wifiVo.avatarUrl = " + avatarUrl);
            }
            int imgWidth = resources.getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_icon_store_width_height);
            int imgHeight = imgWidth;
            avatarUrl = SdkUtils.getConfigValue(avatarUrl);
            BitmapLoader.getInstance().loadImage(avatarUrl, storeIcon,
                    imgWidth, imgHeight, ResourceIds.Drawable2.lorleza_sdk_icon_default_store);
            storeIcon.setVisibility(View.VISIBLE);
        } else {
            storeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Every path that shows the card also notifies the presenter through onShowCard.
     */
    private void showInfoArea() {
        infoArea.setVisibility(View.VISIBLE);
        presenter.onShowCard();
    }

    /**
     * Only hides the connection card; the list itself stays as it is.
     */
    @Override
    public final void showWifiList() {
        infoArea.setVisibility(View.GONE);
    }

    /**
     * Ignores results that are not RESULT_OK. Request 1 carries a network from the password screen
     * whose password is copied from an extra before a retry; request 2 is handed to the presenter
     * as is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    WifiVo wifiVo = data.getParcelableExtra("sd544037402146");
                    if (null != wifiVo) {
                        wifiVo.password = data.getStringExtra("");
                        presenter.tryConnectWifi(wifiVo);
                    }
                }
            } else if (requestCode == 2) {
                presenter.handleResultIntent(data);
            }
        }
    }

    /**
     * On confirm the disconnect runs immediately, or 200 ms later when the web panel was open,
     * while the panel is hidden at once and the card is hidden after 500 ms.
     */
    @Override
    public final void showScan() {
        String message =
                getString(ResourceIds.Strings.lorleza_sdk_dialog_info_disconnect_wifi);
        DialogManager.getInstance().showConfirmDialog(this,
                getString(ResourceIds.Strings.lorleza_sdk_dialog_title_info), message,
                getString(ResourceIds.Strings.lorleza_sdk_button_confirm),
                new DialogManager.ClickCallback() {
                    @Override
                    public void onConfirm() {
                        if (webViewContainer.getVisibility() == View.VISIBLE) {
                            SdkManager.getInstance().mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    presenter.disconnectWifi();
                                }
                            }, 200);
                        } else {
                            presenter.disconnectWifi();
                        }
                        hideWebViewAndLine();
                        SdkManager.getInstance().mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showWifiList();
                            }
                        }, 500);
                    }
                });
    }

    @Override
    public final void showWifiStatus(WifiVo wifiVo) {
        if (null != wifiListController) {
            wifiListController.refreshWifi(wifiVo);
        }
    }

    /**
     * Toast duration argument 1 is passed to SdkUtils.showToast, as in the other toast calls here.
     */
    @Override
    public final void showWifiDetailDialog() {
        String message =
                getString(ResourceIds.Strings.lorleza_sdk_toast_info_forbid_switch_wifi_frequently);
        SdkUtils.showToast(message, 1);
    }

    @Override
    public final void showWifiReport(WifiVo wifiVo) {
        WifiInputPasswordDialogActivity.start(this, wifiVo);
    }

    @Override
    public final void showPermissionTip() {
        String msg = getString(ResourceIds.Strings.lorleza_sdk_wifi_plugin_unload);
        String confirm = getString(ResourceIds.Strings.lorleza_sdk_button_confirm);
        // Builds the dialog with no title and a single confirm button.
        DialogManager.getInstance().buildDialog(this, null, msg, confirm);
    }

    @Override
    public final void showUpdate() {
        String info = getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_remove_failed);
        SdkUtils.showToast(info, 1);
    }

    @Override
    public final void showWifiGroups(LinkedHashMap<String, List<WifiVo>> dateViewMap) {
        if (null != wifiListController) {
            wifiListController.setGroups(dateViewMap);
        }
    }

    @Override
    public final void hideUpdate() {
        String info = getString(ResourceIds.Strings.lorleza_sdk_wifi_plugin_not_found);
        SdkUtils.showToast(info, 1);
    }

    /**
     * When the panel already has content the tap only toggles it; otherwise the network's page is
     * loaded. The list's info row is closed in both cases, and this path has no null check on the
     * adapter.
     */
    @Override
    public final void showWifiFavoriteDialog(WifiVo wifiVo) {
        if (storeInfoCheckBox.getVisibility() == View.VISIBLE) {
            toggleWebView();
        } else {
            showWebViewInfo(wifiVo);
        }
        wifiListController.closeInfo();
    }

    @Override
    public final void hideItem(int wifiCount) {
        String text = getString(ResourceIds.Strings.lorleza_sdk_toast_info_found_recommended_wifi, wifiCount);
        SdkUtils.showToast(text, 1);
    }

    /**
     * The presenter is the only state listener handed to the base activity.
     */
    @Override
    protected final BasePresenter[] getStateListeners() {
        return new BasePresenter[] { presenter };
    }

    /**
     * The presenter is attached here rather than in onCreate, so it begins driving the view once
     * the base class reports the content ready.
     */
    @Override
    protected final void onContentReady() {
        presenter.attachView(this);
    }

    @Override
    public final void showWifiDetailPage(WifiVo wifiVo) {
        WifiDetailActivity.start(this, wifiVo);
    }

    @Override
    public final void showRefreshing() {
        String info = getString(ResourceIds.Strings.lorleza_sdk_toast_info_refreshing_wifi_list);
        SdkUtils.showToast(info, 1);
    }

    /**
     * First full list delivery: the loading hint stops, the content appears, and a new
     * ExpandTrackingAdapter wraps the adapter with every group expanded so the list reads as one
     * flat section; the refresh is completed, and the current network is requested only when no
     * card is showing.
     */
    @Override
    public final void showWifiHistory(LinkedHashMap<String, List<WifiVo>> dateViewMap) {
        hideLoadingAnimation();
        wifiContentLayout.setVisibility(View.VISIBLE);

        if (null != wifiListController) {
            wifiListController.setGroups(dateViewMap);
        }

        if (null != listView) {
            final ExpandTrackingAdapter adapter = new ExpandTrackingAdapter(
                    wifiListController);
            listView.setAdapter(adapter);
            for (int i=0; i<adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }

        if (null != pullRefreshLayout) {
            pullRefreshLayout.refreshComplete();
        }

        // Only when no connection info is shown.
        boolean isConnecting = infoArea.getVisibility() == View.VISIBLE;
        if (!isConnecting) {
            presenter.showCurrentWifi();
        }
    }

    /**
     * The web panel and its separator line always change visibility together.
     */
    private void showWebViewAndLine() {
        webViewContainer.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
    }

    private void hideWebViewAndLine() {
        webViewContainer.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
    }

    @Override
    public final void loadWebPage(SdWebView view, String url) {
        wifiListController.resetInfoView(view, url);
    }

    /**
     * Opens the action screen for a network, passing whether it is connected and whether its data
     * was updated.
     */
    @Override
    public final void updateWifiItem(WifiVo wifiVo, boolean isConnected,
            boolean isDataUpdated) {
        WifiMoreActionDialogActivity.start(this, wifiVo, isConnected, isDataUpdated);
    }

    /**
     * Acts only in the disconnected card state set by showSettings: the panel is hidden now and
     * the card 500 ms later, and true is returned so the touch or click goes no further.
     */
    private boolean hideWebViewIfShown() {
        boolean consumed = false;
        if (null != networkUnavailableText && networkUnavailableText.getVisibility() == View.VISIBLE) {
            hideWebViewAndLine();
            SdkManager.getInstance().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWifiList();
                }
            }, 500);
            consumed = true;
        }
        return consumed;
    }

    /**
     * The panel width is the screen width minus twice the side padding; for versions 0 and 1 the
     * height keeps the ratio index over count with integer math, so count must be non-zero, for
     * example width 1000, index 9, count 16 gives 562, and any other version gives height 0.
     */
    private void showWebViewInfo(final WifiVo wifiVo) {
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        int width = SdkUtils.getScreenWidth(resources) - 2 * resources.getDimensionPixelSize(
                ResourceIds.Dimen.lorleza_sdk_wifi_info_bar_padding_right);
        int height;
        switch (wifiVo.version) {
            case 0:
                height = width * wifiVo.index / wifiVo.count;
                break;
            case 1:
                height= width * wifiVo.index / wifiVo.count;
                break;
            default:
                height = 0;
                break;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        webView.setLayoutParams(layoutParams);
        // hideWebView paused the timers of every WebView in the process
        webView.resumeTimers();
        webView.loadUrl(wifiVo.token);
        showWebViewAndLine();

        // Tapping the page opens the message only when the network carries one; the listener
        // checks the message again at tap time.
        if (TextUtils.isEmpty(wifiVo.message)) {
            webView.setOnClickListener(null);
        } else {
            webView.setOutsideOnTouchListener(new TapDetector(
                    new TapDetector.OnTapListener() {
                        @Override
                        public void onTap() {
                            if (!TextUtils.isEmpty(wifiVo.message)) {
                                AzdActivity.start(getApplicationContext(), wifiVo.message);
                            }
                        }
                    }));
        }

        // Marks that content is loaded and the panel is open, which toggleWebView and showSettings
        // rely on.
        storeInfoCheckBox.setVisibility(View.VISIBLE);
        storeInfoCheckBox.setChecked(true);

        presenter.notifyStatus(wifiVo.title);
    }

    /**
     * Besides hiding, the page is blanked and its history and cache are cleared, so a later show
     * always loads the URL afresh; the hidden checkbox marks that no content is loaded.
     */
    private void hideWebView() {
        if (webViewContainer.getVisibility() != View.GONE) {
            hideWebViewAndLine();
        }

        storeInfoCheckBox.setVisibility(View.GONE);

        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.freeMemory();
        webView.pauseTimers();
    }

    /**
     * Does nothing when no content is loaded. A checked box means the panel is open and gets
     * hidden; otherwise the list info is closed first so only one detail view shows; toggling
     * afterwards keeps the checkbox equal to the panel state.
     */
    private void toggleWebView() {
        if (storeInfoCheckBox.getVisibility() != View.GONE) {
            if (storeInfoCheckBox.isChecked()) {
                hideWebViewAndLine();
            } else {
                wifiListController.closeInfo();
                showWebViewAndLine();
            }
            storeInfoCheckBox.toggle();
        }
    }

    /**
     * Codes 1 and 1002 only toast success. Codes 1014, 1008, 1023 and 1017 each show their own
     * dialog and 1032 asks for the password again; any other code shows the connect-fail dialog
     * with the code only when the presenter reports no connection. For example 1017 shows its
     * dialog and then hides the card, as every non-success code does.
     */
    @Override
    public final void showProgress(int progress) {
        if (progress != 1 && progress != 1002) {
            if (progress == 1014) {
                String text_1014 = getString(ResourceIds.Strings.lorleza_sdk_toast_info_online_network_error);
                DialogManager.getInstance().showDialog(this, text_1014);
            } else if (progress == 1008) {
                String text_1008 = getString(ResourceIds.Strings.lorleza_sdk_toast_info_require_register);
                DialogManager.getInstance().showDialog(this, text_1008);
            } else if (progress == 1023) {
                String text_1023 = getString(ResourceIds.Strings.lorleza_sdk_toast_info_params_require);
                DialogManager.getInstance().showDialog(this, text_1023);
            } else if (progress == 1017) {
                String text_1017 = getString(ResourceIds.Strings.lorleza_sdk_toast_info_network_require);
                DialogManager.getInstance().showDialog(this, text_1017);
            } else if (progress == 1032) {
                showPasswordIncorrectDialog();
            } else if (!presenter.isWifiConnected()) {
                String message;
                // Build type comparison fixed at compile time; the detailed message is always used.
                if (!"release".equals("debug")) {
                    message = getString(ResourceIds.Strings.lorleza_sdk_dialog_info_wifi_connect_fail_debug,
                            Integer.valueOf(progress));
                } else {
                    message = getString(ResourceIds.Strings.lorleza_sdk_dialog_info_wifi_connect_fail_release);
                }
                showConnectFailDialog(message);
            }
            showWifiList();
        } else {
            SdkUtils.showToast(getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_online_succ), 1);
        }
    }

    /**
     * Radio turned on: loading hint restarts until the next list arrives, the icon shows on and
     * the close area that re-enables Wi-Fi is hidden.
     */
    @Override
    public final void showDialog() {
        SdkUtils.showToast(getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_open), 1);
        showLoadingAnimation();
        wifiSwitchIcon.setImageResource(wifiOnIconRes);
        infoCloseArea.setVisibility(View.GONE);
    }

    /**
     * Same as showDialog but with the off icon, and the list content and card are hidden as well.
     */
    @Override
    public final void dismissDialog() {
        SdkUtils.showToast(getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_open), 1);
        showLoadingAnimation();
        wifiSwitchIcon.setImageResource(wifiOffIconRes);
        infoCloseArea.setVisibility(View.GONE);
        wifiContentLayout.setVisibility(View.GONE);
        showWifiList();
    }

    /**
     * Removing before posting keeps one loop, and posting immediately shows a hint without waiting
     * 3000 ms.
     */
    private void showLoadingAnimation() {
        SdkManager.getInstance().mainHandler.removeCallbacks(loadingTextRunnable);
        loadingLayout.setVisibility(View.VISIBLE);
        SdkManager.getInstance().mainHandler.post(loadingTextRunnable);
    }

    /**
     * Stops the hint loop only while the panel is visible, so repeated calls cost nothing.
     */
    private void hideLoadingAnimation() {
        if (loadingLayout.getVisibility() != View.GONE) {
            SdkManager.getInstance().mainHandler.removeCallbacks(loadingTextRunnable);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the close area, whose tap handler asks the presenter to enable Wi-Fi again, and hides
     * the list and card.
     */
    @Override
    public final void showFailToast() {
        String text = getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_close);
        SdkUtils.showToast(text, 1);
        wifiSwitchIcon.setImageResource(wifiOffIconRes);
        hideLoadingAnimation();
        infoCloseArea.setVisibility(View.VISIBLE);
        wifiContentLayout.setVisibility(View.GONE);
        showWifiList();
    }

    @Override
    public final void showSuccessToast() {
        String text = getString(ResourceIds.Strings.lorleza_sdk_toast_info_wifi_close);
        SdkUtils.showToast(text, 1);
        wifiSwitchIcon.setImageResource(wifiOffIconRes);
        hideLoadingAnimation();
        infoCloseArea.setVisibility(View.VISIBLE);
        wifiContentLayout.setVisibility(View.GONE);
        showWifiList();
    }

    private void hideConnectButtons() {
        disconnectButton.setVisibility(View.GONE);
        networkUnavailableText.setVisibility(View.GONE);
    }

    /**
     * Routes clicks by view id; an info bar tap is consumed by hideWebViewIfShown in the
     * disconnected state, and otherwise notifies the presenter and toggles the web panel.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int viewId = view.getId();
        if (viewId == ResourceIds.Id.iv_icon_wifi_switch) {
            presenter.toggleWifi();
        } else if (viewId == ResourceIds.Id.view_wifi_info_bar) {
            if (!hideWebViewIfShown()) {
                presenter.onCardClick();
                toggleWebView();
            }
        } else if (viewId == ResourceIds.Id.tv_disconnect) {
            presenter.onDisconnectClick();
            showScan();
        } else if (viewId == ResourceIds.Id.rl_info_wifi_close_area) {
            presenter.enableWifi();
        } else if (viewId == ResourceIds.Id.iv_title_bar_more) {
            presenter.onMoreButtonClick();
            MoreActivity.start(this);
        }
    }

    /**
     * Holds the activity weakly because the shared main handler keeps the runnable alive; once the
     * activity is collected the run returns without reposting, which ends the loop.
     */
    private static final class DotsRunnable implements Runnable {
        private WeakReference<WifiManagerBaseActivity> activityRef;

        public DotsRunnable(WifiManagerBaseActivity activity) {
            activityRef = new WeakReference<WifiManagerBaseActivity>(activity);
        }

        @Override
        public void run() {
            WifiManagerBaseActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            if (activity.connectingDotText == null) {
                return;
            }
            // dotCount cycles 0, 1, 2 and the loop writes dotCount + 1 dots, so from 2 the next
            // step is 3 % 3 = 0, showing one dot.
            activity.dotCount++;
            activity.dotCount = activity.dotCount % 3;
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i <= activity.dotCount; i++) {
                dots.append(".");
            }
            String text = dots.toString();
            activity.connectingDotText.setText(text);
            // Reposts itself every 300 ms until removed by hideConnecting, startDotsAnimation or
            // onDestroy.
            SdkManager.getInstance().mainHandler.postDelayed(this, 300);
        }
    }
    private Runnable dotsRunnable = new DotsRunnable(this);

    /**
     * Same weak-reference pattern as DotsRunnable, showing a random loading hint every 3000 ms.
     */
    private static final class LoadingTextRunnable implements Runnable {

        private WeakReference<WifiManagerBaseActivity> activityRef;

        public LoadingTextRunnable(WifiManagerBaseActivity activity) {
            activityRef = new WeakReference<WifiManagerBaseActivity>(activity);
        }

        @Override
        public void run() {
            WifiManagerBaseActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            Random random = new Random();
            // The random index ranges from 0 to the array length minus one, so an empty array
            // would make nextInt throw.
            int randomIndex = random.nextInt(activity.resources.obtainTypedArray(ResourceIds.Array.lorleza_sdk_wifi_loading_info).length());
            int resourceId = 0;
            Resources res = activity.resources;
            if (res != null) {
                TypedArray loadingInfos = res.obtainTypedArray(ResourceIds.Array.lorleza_sdk_wifi_loading_info);
                if (loadingInfos != null) {
                    // Resolves the chosen entry to a string resource id, with 0 when the entry has
                    // none, and recycles the array afterwards.
                    resourceId = loadingInfos.getResourceId(randomIndex, 0);
                    loadingInfos.recycle();
                }
            }
            activity.loadingInfoText.setText(activity.getString(resourceId));
            SdkManager.getInstance().mainHandler.postDelayed(this, 3000);
        }
    }

    private Runnable loadingTextRunnable = new LoadingTextRunnable(this);

    /**
     * Pull-to-refresh callbacks; the weak reference lets the activity be collected while the
     * layout still holds this handler.
     */
    public static final class RefreshHandler implements in.srain.cube.views.ptr.PtrHandler {

        private WeakReference<WifiManagerBaseActivity> activityRef;

        public RefreshHandler(WifiManagerBaseActivity target) {
            activityRef = new WeakReference<WifiManagerBaseActivity>(target);
        }

        /**
         * Each refresh asks the presenter for a new scan, resets the adapter's weakCount to 0 and,
         * in the disconnected card state, hides the card.
         */
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            WifiManagerBaseActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            activity.presenter.refreshWifi();

            if (null != activity.wifiListController) {
                activity.wifiListController.weakCount = 0;
            }
            if (null != activity.networkUnavailableText
                    && activity.networkUnavailableText.getVisibility() == View.VISIBLE) {
                activity.showWifiList();
            }
        }

        /**
         * Refresh is allowed only when the list is at its top. Before API 14 the list counts as
         * scrolled when it has children and either the first visible row is past 0 or the first
         * child's top sits above the top padding; an empty list allows refresh. Later versions ask
         * whether the view can scroll up.
         */
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
            boolean result;
            if (Build.VERSION.SDK_INT < 14) {
                if (view instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) view;
                    result = absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0
                            || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
                } else {
                    result = view.getScrollY() > 0;
                }
            } else {
                result = view.canScrollVertically(-1);
            }
            return !result;
        }
    }
}
