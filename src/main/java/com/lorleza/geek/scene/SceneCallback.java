package com.lorleza.geek.scene;

import org.json.JSONObject;

/**
 * Callback interface
 */
public interface SceneCallback {

    /**
     * Callback function
     *
     * @param code status code
     * @param json response data
     */
    void onResult(int code, JSONObject json);
}
