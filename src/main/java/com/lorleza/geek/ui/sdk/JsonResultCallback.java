package com.lorleza.geek.ui.sdk;

import org.json.JSONObject;

public interface JsonResultCallback {
    /**
     * response
     * @param statusCode response code
     * @param json data
     */
    void onResult(int statusCode, JSONObject json);
}
