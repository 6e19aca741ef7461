/*
 * Adds progress reports, each with an int value and JSON data, to result callbacks.
 */
package com.lorleza.geek.ui.sdk;

import org.json.JSONObject;

public interface JsonProgressCallback extends JsonResultCallback {
    /**
     * progress
     * @param json data
     */
    void onProgress(int progress, JSONObject json);
}
