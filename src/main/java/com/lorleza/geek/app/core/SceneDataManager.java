/*
 * Once registered with CallbackDispatcher, turns each progress code into a status number and
 * writes it into the cached JSON of the scene at currentSceneUrl. getSceneData reads the same
 * cache, so callers see the latest status.
 */
package com.lorleza.geek.app.core;

import android.text.TextUtils;
import android.util.Log;

import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.observer.CallbackDispatcher;
import com.lorleza.geek.app.observer.ProgressListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneDataManager implements ProgressListener {
    private static volatile SceneDataManager instance = null;

    private SceneDataManager() {
    }

    /**
     * Double-checked locking on the volatile field gives concurrent callers one instance.
     */
    public static SceneDataManager getInstance() {
        if (instance == null) {
            synchronized (SceneDataManager.class) {
                if (instance == null) {
                    instance = new SceneDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Scene whose cached data receives the status; when it is null or empty, onProgress writes
     * nothing.
     */
    public String currentSceneUrl = null;
    public Map<String, JSONObject> sceneCache = new HashMap<>();

    public final void register() {
        // onProgress receives no codes until this runs.
        CallbackDispatcher.getInstance().addListener(this);
    }

    /**
     * 返回场景数据
     *
     * @param sceneUrl 场景url
     */
    public final JSONObject getSceneData(String sceneUrl) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(sceneUrl)) {
            Log.i("SD_SDK", "SceneDataManager.getSceneData()# sceneUrl-->" + sceneUrl);
            // Returns null for an empty URL or a URL that is not cached.
            result = sceneCache.get(sceneUrl);
        }
        return result;
    }

    @Override
    public final void onProgress(int value) {
        // Codes that are not listed keep status 0, so a code of 3 writes 0; 4011 and 4012 both
        // give 24, and 2, 4002, 4003 and 4004 all give 20.
        int status = 0;
        switch (value) {
            case 1:
                status = 10;
                break;
            case 4001:
                status = 1;
                break;
            case 4005:
                status = 21;
                break;
            case 4011:
                status = 24;
                break;
            case 4012:
                status = 24;
                break;
            case 2:
            case 4002:
            case 4003:
            case 4004:
                status = 20;
                break;
            case 4010:
                status = 23;
                break;
            case 4013:
                status = 25;
                break;
        }
        if (!TextUtils.isEmpty(currentSceneUrl)) {
            JSONObject sceneData = sceneCache.get(currentSceneUrl);
            if (sceneData != null) {
                try {
                    // Overwrites the status key on the cached object itself and stores it again
                    // under the same URL.
                    sceneData.put(Constants.SCENE_STATUS_KEY, status);
                    sceneCache.put(currentSceneUrl, sceneData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
