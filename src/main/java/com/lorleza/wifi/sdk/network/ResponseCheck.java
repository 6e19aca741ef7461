package com.lorleza.wifi.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ResponseCheck {

    public static final class ContainsResponseListener implements Response.Listener<String> {

        BooleanCallback callback;

        public ContainsResponseListener(BooleanCallback cb) {
            callback = cb;
        }

        @Override
        public void onResponse(String data) {
            if (null != callback) {
                if (null != data && data.contains("")) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        }

    }

    public static final class CheckErrorListener  implements Response.ErrorListener {

        BooleanCallback callback;

        public CheckErrorListener(BooleanCallback cb) {
            callback = cb;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (null != callback) {
                callback.onResult(false);
            }
        }
    }

    public interface BooleanCallback {
        void onResult(boolean yes);
    }

}
