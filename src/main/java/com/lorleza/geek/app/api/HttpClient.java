/*
 * Holds one lazily created Volley queue that every request in this package shares. post always
 * goes through AesRequester, so every body sent through it is encrypted.
 */
package com.lorleza.geek.app.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorleza.geek.app.core.AppContext;

public final class HttpClient {

    private static RequestQueue queue;

    public static RequestQueue getQueue() {
        // The queue is created on the first call from the application context and reused after
        // that.
        if (queue == null) {
            queue = Volley.newRequestQueue(AppContext.getInstance().context);
        }
        return queue;
    }

    public static void post(String url, String data, SecureRequester.Callback callback) {
        AesRequester requester = new AesRequester();
        requester.send(url, data, callback);
    }

}
