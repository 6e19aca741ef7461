package com.lorleza.geek.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * A POST of text through the SDK's request queue: the body passes through encode, the reply
 * through decode, and the callback gets the decoded reply or the error with its HTTP status
 * (-1 without one).
 */
public abstract class RequestListeners {

    public interface HttpCallback {
        void onSuccess(String response);

        void onError(Throwable error, int statusCode);
    }

    protected abstract String encode(String v);

    protected abstract String decode(String v);

    public final void post(String url, String body, final HttpCallback callback) {
        final byte[] content = encode(body).getBytes(StandardCharsets.UTF_8);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decoded;
                try {
                    decoded = decode(response);
                } catch (RuntimeException e) {
                    callback.onError(e, 200);
                    return;
                }
                callback.onSuccess(decoded);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error, error.networkResponse != null ? error.networkResponse.statusCode : -1);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return content;
            }
        };
        VolleyHolder.getRequestQueue().add(request);
    }
}
