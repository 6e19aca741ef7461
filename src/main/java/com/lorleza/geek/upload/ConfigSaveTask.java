package com.lorleza.geek.upload;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorleza.geek.database.DatabaseHelper;
import com.lorleza.geek.http.DeviceJsonCodec;

import org.json.JSONObject;

/**
 * 保存配置数据的后台任务线程
 */
final class ConfigSaveTask implements Runnable {
    final InitManager engine;
    final JSONObject object;

    ConfigSaveTask(InitManager engine, JSONObject object) {
        this.engine = engine;
        this.object = object;
    }

    @Override
    public void run() {
        // The response's simState is compared with the token saved after the last successful list
        // fetch.
        String simState = object.optString(DeviceJsonCodec.simState);
        WhiteListManager whiteListManager = WhiteListManager.getInstance();
        boolean exists = false;
        // Rows are counted only when a token was saved before. The string "null" is the default
        // and means none was saved.
        if (!"null".equals(whiteListManager.configValue)) {
            DatabaseHelper.getInstance();
            Cursor cursor = DatabaseHelper.open()
                    .query("sd183436453618504035", new String[]{"count(sd50504035)"}, null, null, null, null, null);
            int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();
            if (count > 0) {
                exists = true;
            }
        }
        // 本地没有白名单记录、simState为空或与保存的值不相等时重新获取白名单
        if (!exists || TextUtils.isEmpty(simState) || !simState.equals(whiteListManager.configValue)) {
            whiteListManager.fetchWhiteList();
        }
    }
}
