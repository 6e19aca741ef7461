package com.lorleza.geek.upload;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.callback.LifecycleDispatcher;
import com.lorleza.geek.callback.MessageDispatcher;
import com.lorleza.geek.callback.SessionDispatcher;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.wifi.WifiConnector;

import org.json.JSONObject;

/**
 * 初始化配置回调
 */
final class InitCallback implements WifiConnector.ConnectCallback {
    final InitManager engine;

    InitCallback(InitManager engine) {
        this.engine = engine;
    }

    @Override
    public void onConnect(JSONObject result) {
        // Once init has succeeded, later results are ignored and not reported.
        if (engine.initialized) {
            // 已经初使化成功过
            return;
        }
        if (result == null) {
            // 结果返回无效
            engine.reportCode(101, 2);
            return;
        }
        int code = result.optInt(ReportKeys.result);
        if (InitManager.getInstance().debugEnabled) {
            Logger.log("INIT RESULT: " + code);
        }
        // Only code 1 counts as success. It wires ConnectManager into the three dispatchers and
        // starts the upload and log schedules.
        if (code == 1) {//成功
            engine.initialized = true;
            ConnectManager connManager = ConnectManager.getInstance();
            connManager.callback = engine.configListener;
            // 注册到各事件分发器
            LifecycleDispatcher.getInstance().register(connManager);
            MessageDispatcher.getInstance().register(connManager);
            SessionDispatcher.getInstance().register(connManager);
            WifiConnector.getInstance().reportCallback = connManager.resultListener;
            WifiConnector.getInstance();
            NetworkMonitor.getInstance();
            UploadManager.getInstance();
            UploadManager.schedule();
            LogUploader.getInstance();
            LogUploader.schedule();
        } else {
            // Left false, so the next successful config response runs init again.
            engine.initialized = false;
        }
        // Every non-null result, success or not, is reported as code 101.
        engine.reportCode(101, code);
    }
}
