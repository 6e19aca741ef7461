/*
 * Declares an upload call taking a target URL, Wi-Fi data as a JSON array, a MAC string and two
 * counters; no view type is defined.
 */
package com.lorleza.wifi.sdk.presenter;

import org.json.JSONArray;

public interface ShareContract {
    interface Presenter extends BasePresenter {
        void upload(String uploadUrl, JSONArray wifiJson, String mac, int askPwdCount, int shareLinkCount);
    }
}
