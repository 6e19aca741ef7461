/*
 * Declares the contract for the Wi-Fi list screen: the presenter takes user actions, launch and
 * result intents and refresh requests, and the view renders lists, groups, dialogs, toasts,
 * progress and per-network details. Both sides pass WifiVo items, and web content goes to an
 * SdWebView through the view.
 */
package com.lorleza.wifi.sdk.presenter;

import android.content.Intent;

import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.view.BaseView;
import com.lorleza.wifi.sdk.widget.SdWebView;

import java.util.LinkedHashMap;
import java.util.List;

public interface WifiContract {
    /**
     * Extends the raw BasePresenter, so attachView accepts any BaseView and an implementation must
     * cast it to WifiView itself.
     */
    interface WifiPresenter extends BasePresenter {

        void disableNetwork(int tab);

        void handleLaunchIntent(Intent intent);

        void tryConnectWifi(WifiVo vo);

        void onWifiItemClick(WifiVo vo, SdWebView webView, String url);

        void notifyStatus(String keyword);

        boolean onWifiItemLongClick(WifiVo vo, boolean draw);

        void toggleWifi();

        void handleResultIntent(Intent intent);

        void onCardClick();

        void onDisconnectClick();

        void refreshWifi();

        void showCurrentWifi();

        boolean isWifiEnabled();

        void refreshConnectedItem(boolean scanning);

        void enableWifi();

        void showTargetWifiReport();

        void onShowCard();

        void onUpSlide();

        void onMoreButtonClick();

        void disconnectWifi();

        boolean isWifiConnected();

        void initScreenSize();
    }

    interface WifiView extends BaseView {

        void showTab(int tab);

        void showWifiList();

        void showPermissionTip();

        void showSettings();

        void showWifiRename();

        void showWifiDetailDialog();

        void showWifiPassword(WifiVo vo);

        void showWifiConnected(WifiVo vo);

        void showWifiStatus(WifiVo vo);

        void showWifiSpeed(WifiVo vo);

        void showWifiShare(WifiVo vo);

        void showWifiFavoriteDialog(WifiVo vo);

        void showWifiDelete(WifiVo vo);

        void showWifiFavorite(WifiVo vo);

        void showWifiDetail(WifiVo vo);

        void showWifiMenu(WifiVo vo);

        /**
         * LinkedHashMap keeps keys in insertion order, so iterating the groups follows the order
         * in which they were added.
         */
        void showWifiGroups(LinkedHashMap<String, List<WifiVo>> groupMap);

        /**
         * Takes the same grouped map shape as showWifiGroups, so its groups also iterate in
         * insertion order.
         */
        void showWifiHistory(LinkedHashMap<String, List<WifiVo>> groupMap);

        void loadWebPage(SdWebView webView, String url);

        void showRefreshing();

        void showItemCount(int count);

        void showRefresh();

        void showScan();

        void showDialog();

        void dismissDialog();

        void showFailToast();

        void showSuccessToast();

        void showLoading();

        void hideLoading();

        void showPlugin();

        void hideItem(int count);

        void showMessage(String message);

        void showProgress(int progress);

        void showWifiDetailPage(WifiVo vo);

        void hideConnecting();

        void showNoNetwork();

        void showUpdate();

        void hideUpdate();

        void showWifiReport(WifiVo vo);

        void updateWifiItem(WifiVo vo, boolean enabled, boolean visible);
    }
}
