/*
 * Base class for posting one request through the shared Volley queue. send encrypts the body with
 * the subclass's encrypt, posts it as JSON to the resolved URL, and routes the reply through
 * decrypt to the caller's Callback. Either the response listener or the error listener reports the
 * outcome. A null callback is allowed and receives nothing.
 */
package com.lorleza.geek.app.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lorleza.lib.util.ServerUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * <请求加密器基类>
 */
public abstract class SecureRequester {

    /**
     * The returned string becomes the request body as it is, with no further encoding.
     */
    protected abstract String encrypt(String data);

    /**
     * This is applied to every non-null reply before onSuccess; any exception it throws becomes
     * onFailure.
     */
    protected abstract String decrypt(String data);

    public final void send(String url, String data, Callback callback) {
        String encryptedData = encrypt(data);
        EncryptedRequest stringRequest = new EncryptedRequest(
                encryptedData,
                ServerUrl.resolve(url),
                new ResponseListener(callback),
                new ErrorListener(callback));

        // The timeout is 4000 ms with one retry and a backoff multiplier of 1.0; Volley adds
        // timeout times multiplier on a retry, so the second attempt waits 8000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0F));
        HttpClient.getQueue().add(stringRequest);
    }

    public final class EncryptedRequest extends StringRequest {

        private String body;

        public EncryptedRequest(String body, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // 1 = POST
            super(1, url, listener, errorListener);
            this.body = body;
        }

        // request body
        @Override
        public final byte[] getBody() {
            // The body is encoded with the platform default charset; the Base64 text from
            // AesRequester is ASCII, so that choice does not change it.
            return body.getBytes();
        }

        // request headers
        @Override
        public final Map<String, String> getHeaders() {
            // A new map holding only Content-Type replaces Volley's default headers for this
            // request.
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            return headers;
        }

    }

    public interface Callback {
        public void onSuccess(String response);
        public void onFailure();
    }

    public final class ResponseListener implements Response.Listener<String> {

        Callback callback;

        public ResponseListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void onResponse(String response) {
            if (response != null) {
                try {
                    String decryptedResponse = decrypt(response);
                    if (callback != null) {
                        // If onSuccess itself throws, the catch below also calls onFailure, so the
                        // callback can receive both.
                        callback.onSuccess(decryptedResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            } else {
                if (callback != null) {
                    new Exception("Error! response is null");
                    // A null reply is reported the same way as any other failure, with no details.
                    callback.onFailure();
                }
            }
        }
    }

    public final class ErrorListener implements Response.ErrorListener {

        Callback callback;

        public ErrorListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (callback != null) {
                // Timeouts after the retry, network errors and HTTP error statuses all arrive here
                // and are reported as a bare failure, without the VolleyError.
                callback.onFailure();
            }
        }
    }

}
