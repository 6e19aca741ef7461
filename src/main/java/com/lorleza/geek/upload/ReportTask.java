package com.lorleza.geek.upload;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.wifi.JsonUtils;

import org.json.JSONObject;

/**
 * 上传任务
 */
public final class ReportTask implements Runnable {
    final InitManager engine;
    final String obj1;
    final String obj2;
    final String isConnect;
    final String level;

    public ReportTask(InitManager engine, String obj1, String obj2, String isConnect, String level) {
        this.engine = engine;
        this.obj1 = obj1;
        this.obj2 = obj2;
        this.isConnect = isConnect;
        this.level = level;
    }

    @Override
    public void run() {
        // Saves both values and the level, then reports the level as code 904 to an ErrorCallback
        // listener. A failure in any step is printed and skips the callback.
        try {
            JsonUtils.saveValue(obj1, ReportKeys.firstReportKey);
            JsonUtils.saveValue(obj2, ReportKeys.secondReportKey);
            JsonUtils.saveLevel(isConnect, level);
            JSONObject obj = new JSONObject();
            obj.put(ReportKeys.result, level);
            engine.dispatchToCallback(904, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
