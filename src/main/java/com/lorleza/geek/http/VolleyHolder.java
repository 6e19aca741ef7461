/*
 * Lazily builds one Volley request queue whose HTTP stack passes every outgoing URL through
 * ServerUrl.resolve. It also offers one shortcut that posts an encoded JSON body through
 * EncodedStringCodec.
 */
package com.lorleza.geek.http;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.lib.util.ServerUrl;

/**
 * The SDK's one request queue. Every URL it opens passes through ServerUrl.
 */
public final class VolleyHolder {
    private static RequestQueue queue;

    /**
     * Synchronized so that two threads cannot each build a queue. InitManager's context must
     * already be set, because Volley creates the queue's disk cache from it.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(InitManager.getInstance().context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ServerUrl.resolve(originalUrl);
                }
            }));
        }
        return queue;
    }

    /** Posts json, encoded, to url. */
    public static void sendLocationRequest(String url, String json, RequestListeners.HttpCallback callback) {
        new EncodedStringCodec().post(url, json, callback);
    }
}
