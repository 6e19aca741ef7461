/*
 * Probes the server with a GET request to the resolved check URL. It reports true only if the
 * reply body contains Constants.serverCheckMarker. Errors, timeouts and replies without the marker
 * all report false, and no retry is made.
 */
package com.lorleza.geek.app.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.lib.util.ServerUrl;

/**
 * <检测服务器是否可连接>
 */
public final class ServerCheck {

    public interface CheckCallback {
        void onResult(boolean result);
    }

    public final void check(CheckCallback callback) {
        // The two-listener constructor defaults to GET and sends no body.
        StringRequest checkRequest = new StringRequest(ServerUrl.resolve(Constants.serverCheckUrl),
                new CheckResponseListener(callback), new CheckErrorListener(callback));
        // The timeout is 2000 ms with zero retries, so a slow server counts as unreachable.
        checkRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0F));
        HttpClient.getQueue().add(checkRequest);
    }

    public final class CheckResponseListener implements Response.Listener<String> {

        CheckCallback callback;

        public CheckResponseListener(CheckCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onResponse(String response) {
            // With no callback the result is dropped, although the request has still been made.
            if (callback == null) return;
            // This is a substring match, so a body containing the marker anywhere passes.
            if (response != null && response.contains(Constants.serverCheckMarker)) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
        }
    }

    public final class CheckErrorListener implements Response.ErrorListener {

        CheckCallback callback;

        public CheckErrorListener(CheckCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

}
