/*
 * A server-backed ModelListener kept as a lazily created singleton. Most request methods take
 * RequestHelper's common params, add their own fields, and pass a Reply to send, which keeps it in
 * pending until onSuccess or onFailure removes it. Reply reads code and message through
 * HomeEventReporter and, only for code 100, parses the body again as JSON for done; every other
 * outcome goes to failed. requestConnect instead downloads the plugin file and compares its digest
 * with the sign from the update check. showMessage has no body here.
 */
package com.lorleza.wifi.sdk.model.impl;

import android.content.Context;

import com.lorleza.wifi.sdk.api.UrlConstants;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.event.HomeEventReporter;
import com.lorleza.wifi.sdk.model.ModelListener;
import com.lorleza.wifi.sdk.model.entity.AccessPointData;
import com.lorleza.wifi.sdk.model.entity.ApInfo;
import com.lorleza.wifi.sdk.model.entity.DeviceInfo;
import com.lorleza.wifi.sdk.model.entity.KeyValuePair;
import com.lorleza.wifi.sdk.model.entity.PluginVersionRequest;
import com.lorleza.wifi.sdk.model.entity.UploadData;
import com.lorleza.wifi.sdk.model.vo.WifiInfoVo;
import com.lorleza.wifi.sdk.network.BaseCmdHttpTask;
import com.lorleza.wifi.sdk.network.PluginFileDownloadTask;
import com.lorleza.wifi.sdk.util.FileHashUtil;
import com.lorleza.wifi.sdk.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's server: feedback, plugin check and download, password share, AP card and its
 * impressions. Requests go out encrypted through RequestHelper; replies carry Request's code
 * (100 = done) and message.
 */
public final class PluginModelImpl implements ModelListener {

    /**
     * volatile makes the unlocked null check in getInstance safe.
     */
    private static volatile PluginModelImpl instance;
    // callbacks held here, as BaseCmdHttpTask only keeps weak references to them
    private final Set<BaseCmdHttpTask.ResultCallback> pending =
            Collections.synchronizedSet(new HashSet<BaseCmdHttpTask.ResultCallback>());

    public static PluginModelImpl getInstance() {
        if (instance == null) {
            synchronized (PluginModelImpl.class) {
                if (instance == null) {
                    instance = new PluginModelImpl();
                }
            }
        }
        return instance;
    }

    private PluginModelImpl() {
    }

    /** Reply handler: code 100 gives the reply's JSON, anything else its message. */
    private abstract class Reply implements BaseCmdHttpTask.ResultCallback {
        /**
         * Gets the whole reply as a JSONObject; subclasses read it with opt methods, so a missing
         * key gives "" or 0 instead of an exception.
         */
        abstract void done(JSONObject reply);

        abstract void failed(String message);

        @Override
        public void onSuccess(String responseData) {
            // Removed first, so pending is emptied on every outcome, including a parse failure.
            pending.remove(this);
            HomeEventReporter.EventConfig config = (HomeEventReporter.EventConfig)
                    new HomeEventReporter().parse(responseData);
            // A reply HomeEventReporter cannot parse gives a null config and goes to failed with a
            // null message.
            if (config != null && config.code == 100) {
                try {
                    done(new JSONObject(responseData));
                } catch (JSONException e) {
                    // A body that gave code 100 but is not a JSON object still ends in failed,
                    // with the exception's message.
                    failed(e.getMessage());
                }
            } else {
                failed(config == null ? null : config.message);
            }
        }

        @Override
        public void onFailure(Exception error) {
            pending.remove(this);
            // String.valueOf turns a null error into the text "null" instead of throwing.
            failed(String.valueOf(error));
        }
    }

    private void send(String url, JSONObject params, Reply reply) {
        // Added before sending, so the remove in onSuccess or onFailure finds it even if the reply
        // comes back at once.
        pending.add(reply);
        RequestHelper.sendEncryptedRequest(url, params.toString(), reply);
    }

    @Override
    public void requestAuth(KeyValuePair keyValuePair, final TextCallback callback) {
        JSONObject params = RequestHelper.buildCommonParams();
        try {
            // A failed put is only printed; the request still goes out with whatever was added.
            params.put("account", keyValuePair.key);
            params.put("content", keyValuePair.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(UrlConstants.feedbackUrl, params, new Reply() {
            @Override
            void done(JSONObject reply) {
                callback.onSuccess();
            }

            @Override
            void failed(String message) {
                callback.onFailed(message);
            }
        });
    }

    @Override
    public void requestUpload(UploadData uploadData, final ValueCallback callback) {
        JSONObject params = RequestHelper.buildCommonParams();
        try {
            // uploadData must be a PluginVersionRequest or this cast throws ClassCastException.
            params.put("version", ((PluginVersionRequest) uploadData).version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(UrlConstants.checkPluginUrl, params, new Reply() {
            @Override
            void done(JSONObject reply) {
                WifiInfoVo vo = new WifiInfoVo();
                vo.name = reply.optString("name");
                vo.version = reply.optString("version");
                vo.versionCode = reply.optString("versionCode");
                vo.url = reply.optString("url");
                // sign is the expected file digest that requestConnect later checks the download
                // against.
                vo.sign = reply.optString("sign");
                callback.onSuccess(vo);
            }

            @Override
            void failed(String message) {
                callback.onFailed(message);
            }
        });
    }

    /** Downloads the plugin file into the app's "plugin" directory and checks it against sign. */
    @Override
    public void requestConnect(final WifiInfoVo vo, final ConnectCallback callback) {
        Context context = SdkManager.getContext();
        if (context == null) {
            // Without a context it fails at once and nothing is downloaded.
            callback.onFailed();
            return;
        }
        // getDir creates the private directory if needed; the file is named from vo.name, e.g.
        // name "core" gives core.jar.
        String directory = context.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath();
        new PluginFileDownloadTask(directory, vo.name + ".jar", new PluginFileDownloadTask.DownloadCallback() {
            @Override
            public void onDownloadSuccess(String dexPath) {
                String hash = FileHashUtil.computeFileDigest(new File(dexPath));
                // The comparison ignores case, so upper- and lower-case hex both match; a null
                // digest counts as a mismatch.
                if (hash != null && hash.equalsIgnoreCase(vo.sign)) {
                    callback.onSuccess();
                } else {
                    // A file that fails the check is deleted, so it isn't left in the plugin
                    // directory.
                    new File(dexPath).delete();
                    callback.onFailed();
                }
            }

            @Override
            public void onDownloadFailed() {
                callback.onFailed();
            }
        }).execute(vo.url);
    }

    @Override
    public void requestNearbyWifi(AccessPointData pointData, final SimpleCallback callback) {
        JSONObject params = RequestHelper.buildCommonParams();
        try {
            // AccessPointData's generic fields go out under server keys: name as ssid, items as
            // bssids, content as password, type as level, count as frequency.
            params.put("ssid", pointData.name);
            params.put("bssids", pointData.items);
            params.put("password", pointData.content);
            params.put("level", pointData.type);
            params.put("frequency", pointData.count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(UrlConstants.shareApUrl, params, new Reply() {
            @Override
            void done(JSONObject reply) {
                callback.onSuccess();
            }

            @Override
            void failed(String message) {
                callback.onFailed(message);
            }
        });
    }

    /**
     * Empty here; NoopPluginModel is the implementation that acts on it.
     */
    @Override
    public void showMessage(String message) {
    }

    @Override
    public void requestDetail(DeviceInfo deviceInfo, final DataCallback callback) {
        JSONObject params = RequestHelper.buildCommonParams();
        try {
            params.put("osVersion", deviceInfo.osVersion);
            params.put("sdkVersion", deviceInfo.sdkVersion);
            params.put("deviceType", deviceInfo.deviceType);
            params.put("platform", deviceInfo.platform);
            params.put("manufacturer", deviceInfo.manufacturer);
            params.put("model", deviceInfo.model);
            params.put("androidId", deviceInfo.androidId);
            params.put("macAddress", deviceInfo.macAddress);
            params.put("screenWidth", deviceInfo.screenWidth);
            params.put("screenHeight", deviceInfo.screenHeight);
            params.put("operator", deviceInfo.operator);
            params.put("channel", deviceInfo.channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is taken from deviceInfo.endpoint, not from UrlConstants.
        send(deviceInfo.endpoint, params, new Reply() {
            @Override
            void done(JSONObject reply) {
                ApInfo apInfo = new ApInfo();
                // Server keys are renamed on the way in: page becomes token and link becomes
                // message.
                apInfo.token = reply.optString("page");
                apInfo.title = reply.optString("title");
                apInfo.count = reply.optInt("count");
                apInfo.index = reply.optInt("index");
                apInfo.message = reply.optString("link");
                callback.onResult(apInfo);
            }

            @Override
            void failed(String message) {
                // Every failure reaches the caller only as a null result, without the message.
                callback.onResult(null);
            }
        });
    }

    /** Reports that the card with this title was shown. */
    @Override
    public void notifyStatus(String status) {
        JSONObject params = RequestHelper.buildCommonParams();
        try {
            params.put("impression", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is ignored either way, but it still goes through send, so the callback stays
        // in pending until a result arrives.
        send(UrlConstants.endpoint2, params, new Reply() {
            @Override
            void done(JSONObject reply) {
            }

            @Override
            void failed(String message) {
            }
        });
    }
}
