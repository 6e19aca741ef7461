package com.lorleza.wifi.sdk.network;

import com.android.volley.p;
import com.android.volley.u;

public final class ResponseCheck {

    public static final class ContainsResponseListener implements p.b_2<String> {

        BooleanCallback callback;

        public ContainsResponseListener(BooleanCallback cb) {
            callback = cb;
        }

        @Override
        public void a(String data) {
            if (null != callback) {
                if (null != data && data.contains("")) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        }

    }

    public static final class CheckErrorListener  implements p.a_2 {

        BooleanCallback callback;

        public CheckErrorListener(BooleanCallback cb) {
            callback = cb;
        }

        @Override
        public final void a(u error) {
            if (null != callback) {
                callback.onResult(false);
            }
        }
    }

    public interface BooleanCallback {
        void onResult(boolean yes);
    }

}
