package com.lorleza.geek.upload;

import android.content.Context;
import android.text.TextUtils;

import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.database.RecordDao;
import com.lorleza.geek.http.ConfigJsonCodec;
import com.lorleza.geek.http.RequestListeners;
import com.lorleza.geek.http.VolleyHolder;
import com.lorleza.geek.http.NetworkProbe;
import com.lorleza.lib.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 白名单管理程序
 */
public class WhiteListManager {
    private static volatile WhiteListManager instance = null;
    /**
     * 配置参数
     */
    String configValue;
    /**
     * In-memory copy. When it is null or empty, isAllowed falls back to the database.
     */
    volatile List<String> whiteList;

    private WhiteListManager() {
        String config = "null";
        InitManager sdkContext = InitManager.getInstance();
        Context baseContext = sdkContext.context;
        // Defaults to the literal string "null" when no token was saved. ConfigSaveTask treats
        // that string as having no local list.
        configValue = PreferenceStore.getString(baseContext, "sd5050403523234393621364950404645", config);
        whiteList = new ArrayList<String>();
    }

    public static WhiteListManager getInstance() {
        if (instance == null) {
            synchronized (WhiteListManager.class) {
                if (instance == null) {
                    instance = new WhiteListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从服务器获取白名单
     */
    public final void fetchWhiteList() {
        // 构建查询参数
        String jsonContent = ConfigJsonCodec.buildEmptyJson();
        AuthChecker.getInstance();
        final String url = AuthChecker.buildAuthUrl();
        // 发送请求到http服务器
        VolleyHolder.sendLocationRequest(url, jsonContent, new RequestListeners.HttpCallback() {
            @Override
            public void onSuccess(String configValue) {
                // An empty body or a non-zero code leaves the current list unchanged.
                if (TextUtils.isEmpty(configValue)) {
                    return;
                }
                ConfigJsonCodec.ConfigResult result = ConfigJsonCodec.parseConfigResult(configValue);
                if (result.code == 0) {
                    // A code-0 response replaces the in-memory list even when it is empty or null.
                    // Only a non-empty list is saved.
                    whiteList = result.hosts;
                    if (whiteList != null && whiteList.size() > 0) {
                        if (InitManager.getInstance().getFourthHandler() == null) {
                            return;
                        }
                        InitManager.getInstance().getFourthHandler().post(new WhiteListSaveTask(WhiteListManager.this, result));
                    }
                }
            }

            @Override
            public void onError(Throwable e, int err) {
                AuthChecker hostManager = AuthChecker.getInstance();
                // Connectivity is probed only when the URL does not contain overrideHost. No retry
                // is scheduled here.
                if (url == null || TextUtils.isEmpty(SdkConfig.overrideHost) || !url.contains(SdkConfig.overrideHost)) {
                    new NetworkProbe().checkConnectivity(new WhiteListCallback(hostManager));
                }
            }
        });
    }

    /**
     * 检查是否在白名单中
     */
    public final boolean isAllowed(String mac) {
        boolean allowed = false;
        // With no list in memory, the answer comes from the database, and a load onto the fourth
        // thread is queued for later calls. Each such call queues another load.
        List<String> list = whiteList;
        if (list != null && list.size() != 0) {
            allowed = list.contains(mac);
        } else {
            // 开启异步加载白名单到内存中
            InitManager.getInstance().getFourthHandler().post(new WhiteListLoadTask(WhiteListManager.this));
            allowed = RecordDao.exists(mac);
        }
        return allowed;
    }
}
