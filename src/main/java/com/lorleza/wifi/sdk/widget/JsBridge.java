/*
 * Page JavaScript calls getUrl through the object SdWebView registers, and the URL is passed to
 * AzdActivity.start with the context given at construction.
 */
package com.lorleza.wifi.sdk.widget;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.activity.AzdActivity;
import com.lorleza.wifi.sdk.util.Logger;

public final class JsBridge {

    private Context context;

    @JavascriptInterface
    public void getUrl(String url) {
        if (ConfigFlags.enabled) {
            // Logged only when ConfigFlags.enabled is set.
            Logger.logInfo("AndroidToastForJs.getUrl()  #  URL:" + url);
        }

        AzdActivity.start(context, url);
    }

    public JsBridge(Context context) {
        this.context = context;
    }

}
