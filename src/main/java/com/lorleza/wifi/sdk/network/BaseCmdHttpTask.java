package com.lorleza.wifi.sdk.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorleza.lib.util.ServerUrl;
import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.util.Logger;
import com.lorleza.wifi.sdk.util.RequestHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseCmdHttpTask {

    public String cmdName;

    protected abstract String encode(String data);
    protected abstract String decode(String data);

    /**
     * 发送Http请求
     *
     * @param cmdName 一般用于请求url
     * @param params 可经过加密
     * @param resultCallback 回调接口
     */
    public final void sendHttpRequest(String cmdName, String params, ResultCallback resultCallback) {
        if (null != cmdName && null != params) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("BaseCmdHttpTask.sendHttpRequest()  #  " + cmdName + " >>> " + params);
            }
            params = encode(params);
            if (ConfigFlags.enabled) {
                Logger.logWarn("BaseCmdHttpTask.sendHttpRequest()  #  " + cmdName + " >>> " + params);
            }

            this.cmdName = cmdName;
            Request<String> request = new PostBodyRequest(params, cmdName,
                    new ResponseListener(resultCallback, this),
                    new NetworkErrorListener(resultCallback));
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
            RequestHelper.getRequestQueue().add(request);
        }
    }


    public static final class PostBodyRequest extends StringRequest {

        private String body;

        public PostBodyRequest(String body, String url, Response.Listener<String> listener,
                Response.ErrorListener errorListener) {
            super(1, ServerUrl.resolve(url), listener, errorListener);
            this.body = body;
        }

        @Override
        public byte[] getBody() {
            return body == null ? null : body.getBytes();
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("User-Agent",
                    "Mozilla/5.0 (Linux; Android 6.0.0; Huawei/Nexus6P) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
            return headers;
        }

    }

    public static final class PlainGetRequest extends StringRequest {

        public PlainGetRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(0, ServerUrl.resolve(url), listener, errorListener);
        }
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("content-type", "text/plan; charset=utf-8");
            headers.put("User-Agent",
                    "Mozilla/5.0 (Linux; Android 6.0.0; Huawei/Nexus6P) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
            return headers;
        }

    }

    public static final class ResponseListener implements Response.Listener<String> {

        WeakReference<ResultCallback> callbackRef;
        WeakReference<BaseCmdHttpTask> taskRef;

        public ResponseListener(ResultCallback cb, BaseCmdHttpTask task) {
            callbackRef = new WeakReference<ResultCallback>(cb);
            taskRef = new WeakReference<BaseCmdHttpTask>(task);
        }

        @Override
        public void onResponse(String response) {
            ResultCallback callback = callbackRef.get();
            BaseCmdHttpTask task = taskRef.get();
            if (null != callback && null != task) {
                if (null != response) {
                    if (ConfigFlags.enabled) {
                        Logger.logWarn("ResponseListener.onResponse()  #  " + task.cmdName + " <<< " + response);
                    }
                    try {
                        String respData = task.decode(response);
                        callback.onSuccess(respData);
                        if (ConfigFlags.enabled) {
                            Logger.logWarn("ResponseListener.onResponse()  #  " + task.cmdName + " <<< " + respData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(e);
                    }
                } else {
                    callback.onFailure(new Exception("Error! response is null"));
                }
            }
        }

    }

    public static final class NetworkErrorListener implements Response.ErrorListener {

        WeakReference<ResultCallback> listenerRef;

        public NetworkErrorListener(ResultCallback cb) {
            listenerRef = new WeakReference<ResultCallback>(cb);
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            ResultCallback callback = listenerRef.get();
            if (null != callback) {
                callback.onFailure(error);
            }
        }

    }

    public interface ResultCallback {
        void onSuccess(String responseData);
        void onFailure(Exception error);
    }
}
