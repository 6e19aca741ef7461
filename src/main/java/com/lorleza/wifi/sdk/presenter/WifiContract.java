package com.lorleza.wifi.sdk.presenter;

import android.content.Intent;

import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.view.BaseView;
import com.lorleza.wifi.sdk.widget.SdWebView;

import java.util.LinkedHashMap;
import java.util.List;

public interface WifiContract {
    /**
     * The presenter handles scanning, connecting, permissions, history, configuration and login
     * state. isScanning and setScanning expose the scan flag.
     */
    interface WifiPresenter extends BasePresenter {

        void setTab(int tab);

        void handleIntent(Intent intent);

        void connectWifi(WifiVo vo);

        void openWebPage(WifiVo vo, SdWebView webView, String url);

        void searchWifi(String keyword);

        boolean isWifiAvailable(WifiVo vo, boolean draw);

        void buildCommonParams();

        void handleNewIntent(Intent intent);

        void startScan();

        void stopScan();

        void refreshWifi();

        void connectBest();

        boolean isScanning();

        void setScanning(boolean scanning);

        void onResume();

        void checkPermission();

        void requestPermission();

        void loadHistory();

        void saveConfig();

        void clearCache();

        boolean isLoggedIn();

        void onDestroy();
    }

    /**
     * The view only renders. Most calls take the WifiVo they refer to.
     */
    interface WifiView extends BaseView {

        void showTab(int tab);

        void showWifiList();

        void showHistory();

        void showSettings();

        void showHelp();

        void showWifiDetailDialog(WifiVo vo);

        void showWifiPassword(WifiVo vo);

        void showWifiConnected(WifiVo vo);

        void showWifiStatus(WifiVo vo);

        void showWifiSpeed(WifiVo vo);

        void showWifiShare(WifiVo vo);

        void showWifiRename(WifiVo vo);

        void showWifiDelete(WifiVo vo);

        void showWifiFavorite(WifiVo vo);

        void showWifiDetail(WifiVo vo);

        void showWifiMenu(WifiVo vo);

        /**
         * A LinkedHashMap keeps insertion order, so the groups keep the order in which the
         * presenter added them.
         */
        void showWifiGroups(LinkedHashMap<String, List<WifiVo>> groupMap);

        /**
         * Same as for groups: entries keep the presenter's insertion order.
         */
        void showWifiHistory(LinkedHashMap<String, List<WifiVo>> groupMap);

        void loadWebPage(SdWebView webView, String url);

        void showEmpty();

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

        void showConnecting();

        void hideConnecting();

        void showNoNetwork();

        void showUpdate();

        void hideUpdate();

        void showWifiReport(WifiVo vo);

        /**
         * Updates one item. Its enabled and visible states are passed separately.
         */
        void updateWifiItem(WifiVo vo, boolean enabled, boolean visible);
    }
}
