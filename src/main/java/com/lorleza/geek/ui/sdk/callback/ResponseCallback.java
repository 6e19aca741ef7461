/*
 * Reports a request's outcome: JSON on success, nothing on failure.
 */
package com.lorleza.geek.ui.sdk.callback;

import org.json.JSONObject;

public interface ResponseCallback {

    public void onFailure();

    public void onSuccess ( JSONObject json );

}
