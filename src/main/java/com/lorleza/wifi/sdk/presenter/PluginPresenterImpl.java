/*
 * Asks the model for a newer plugin and, when one comes back, downloads it with limited retries,
 * then reloads the plugin class and registers the SDK again. The result is kept in pluginInfo so
 * delayed retries reuse it. retryCount and downloading are shared between the download callbacks
 * and those retries.
 */
package com.lorleza.wifi.sdk.presenter;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.callback.ListenerRegistry;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.WifiPluginManager;
import com.lorleza.wifi.sdk.model.ModelDispatcher;
import com.lorleza.wifi.sdk.model.ModelListener;
import com.lorleza.wifi.sdk.model.ModelProvider;
import com.lorleza.wifi.sdk.model.entity.PluginVersionRequest;
import com.lorleza.wifi.sdk.model.vo.WifiInfoVo;
import com.lorleza.wifi.sdk.util.Logger;
import com.lorleza.wifi.sdk.view.BaseView;

public final class PluginPresenterImpl implements PluginContract.PluginPresenter {
    private ModelDispatcher model = ModelProvider.getInstance();

    /**
     * Counts retries over the presenter's life; it starts at 0 and nothing in this class lowers
     * it.
     */
    int retryCount;
    WifiInfoVo pluginInfo;
    /**
     * Set true once a download succeeds, which stops any later failure from scheduling a retry.
     */
    boolean downloading;

    @Override
    public void attachView(BaseView view) {

    }

    @Override
    public void detachView() {

    }

    @Override
    public void checkPluginVersion(String version) {
        if (model == null) return;
        PluginVersionRequest data = new PluginVersionRequest(version);
        model.requestUpload(data, new ModelListener.ValueCallback() {
            @Override
            public void onSuccess(WifiInfoVo pluginInfo) {
                // Stored before the download starts so a scheduled retry downloads this same
                // result.
                PluginPresenterImpl.this.pluginInfo = pluginInfo;
                downloadPluginFile(pluginInfo);

                if (ConfigFlags.enabled && pluginInfo != null) {
                    Logger.logInfo("PluginManager.handleResult()  #  Found WiFi Plugin("
                            + pluginInfo.name + ") New Version: "
                            + pluginInfo.version + " - " + pluginInfo.versionCode
                            + " url: " + pluginInfo.url
                            + " sign: " + pluginInfo.sign);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (ConfigFlags.enabled) {
                    Logger.logWarn("PluginPresenter.onFailed()  #  check plugin version failed: " + errMsg);
                }
                // A failed check only notifies listeners; no download is attempted.
                ListenerRegistry.getInstance().notifyCheckFailed();
            }
        });
    }

    private void downloadPluginFile(WifiInfoVo pluginInfo) {
        if (pluginInfo == null) {
            return;
        }

        // Cleared at the start of each attempt so that attempt's failure can schedule a retry.
        downloading = false;

        model.requestConnect(pluginInfo, new ModelListener.ConnectCallback() {
            @Override
            public void onSuccess() {
                downloading = true;
                WifiPluginManager.getInstance();
                if (ConfigFlags.enabled) Logger.logInfo("WifiConnectPluginManager.reloadPlugin()  #  reload wifi plugin... ");
                WifiPluginManager.loadPluginClass(true);
                SdkManager.getInstance().register();
            }

            @Override
            public void onFailed() {
                if (ConfigFlags.enabled) Logger.logInfo("PluginManager.retry2DownloadPluginFile()  #  " + retryCount + " / " + downloading);

                // A first failure at count 0 posts a retry, and each run raises the count; once a
                // run makes it 10, the next failure posts nothing, so there are at most eleven
                // attempts, spaced 3 seconds apart.
                if (retryCount < 10 && !downloading) {
                    SdkManager.getInstance().mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            downloadPluginFile(PluginPresenterImpl.this.pluginInfo);
                        }
                    }, 3000L);
                }

                // Listeners hear of every failure, including the last one, which schedules
                // nothing.
                ListenerRegistry.getInstance().notifyRetry();
            }
        });

        if (ConfigFlags.enabled) {
            Logger.logInfo("PluginManager.downloadPluginFile()  #  " + retryCount + ". download plugin file from url: " + pluginInfo.url);
        }
    }
}
