/*
 * Checks connectivity with a single Volley GET to ReportKeys.CONNECTIVITY_URL and turns the
 * outcome into a boolean callback. checkConnectivity hands the same caller callback to two
 * listeners: the error listener reports false, and the response listener reports true only when
 * the body contains the success marker. With a null callback, both listeners do nothing.
 */
package com.lorleza.geek.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorleza.geek.config.ReportKeys;

public final class NetworkProbe {
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Requests the connectivity URL once, with a 2 second timeout and no retries,
     * and reports whether the response contains the success marker.
     */
    public final void checkConnectivity(ResultCallback resultCallback) {
        StringRequest request = new StringRequest(ReportKeys.CONNECTIVITY_URL, new ResponseListener(resultCallback), new ErrorListener(resultCallback));
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(2000, 0, 1.0f));
        VolleyHolder.getRequestQueue().add(request);
    }

    public final class ErrorListener implements Response.ErrorListener {
        ResultCallback callback;

        public ErrorListener(ResultCallback resultCallback) {
            callback = resultCallback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public final class ResponseListener implements Response.Listener {
        ResultCallback callback;

        public ResponseListener(ResultCallback resultCallback) {
            callback = resultCallback;
        }

        @Override
        public final void onResponse(Object response) {
            // The cast holds because StringRequest delivers its body to this raw Listener as a
            // String.
            String body = (String) response;
            if (callback != null) {
                // A null body counts as a failure, the same as a body without the marker.
                if (body == null || !body.contains(ReportKeys.SUCCESS_MARKER)) {
                    callback.onResult(false);
                } else {
                    callback.onResult(true);
                }
            }
        }
    }
}
