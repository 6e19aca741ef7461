/*
 * Forwards calls from web page JavaScript to an Android Handler as messages: code 4 carrying a
 * service name, and code 3 for close; with a null handler both calls do nothing.
 */
package com.lorleza.geek.ui.sdk.callback;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public final class JsBridge {

    private Handler handler;

    public JsBridge(Handler handler) {
        this.handler = handler;
    }

    /**
     * Bridge methods run on a WebView background thread, and sending through the Handler moves the
     * work onto the handler's own thread.
     */
    @JavascriptInterface
    public final void getServiceName(String serviceName) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = serviceName;
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public final void close() {
         if (handler != null) {
            handler.sendEmptyMessage(3);
         }
    }
}
