package com.lorleza.geek.scene;

import org.json.JSONObject;

/**
 * Callback with an error path
 */
public interface ErrorCallback extends SceneCallback {
    /**
     * @param errorCode Error code
     * @param json      Error data
     */
    void onError(int errorCode, JSONObject json);

}
