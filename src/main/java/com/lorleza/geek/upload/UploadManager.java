/*
 * Caches scene-visit records and uploads them in batches. cacheRecord and schedule both lead into
 * upload, which keeps a single pending send on InitManager's fourth handler. send snapshots the
 * cache, serializes it by reflection and posts it to the stat URL. Records leave the cache only
 * when the server answers with code 0, so a failed send leaves them for the next upload.
 */
package com.lorleza.geek.upload;

import android.os.Handler;
import android.text.TextUtils;

import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.NetworkProbe;
import com.lorleza.geek.http.RequestListeners;
import com.lorleza.geek.http.VolleyHolder;
import com.lorleza.geek.model.LocationReport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景记录上传：缓存ShopSceneDetector的记录，延迟后批量上传到统计地址，成功后移除
 */
public class UploadManager {
    private static volatile UploadManager instance = null;
    /** Records waiting for upload, oldest first. */
    final List<LocationReport> records = new ArrayList<LocationReport>();
    /**
     * The delay of the latest upload call, handed to the retry callback when a send fails.
     */
    long lastDelay;
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public static void schedule() {
        getInstance().upload(5000L);
    }

    public final void cacheRecord(LocationReport record) {
        if (record == null) {
            return;
        }
        synchronized (records) {
            // LocationReport does not override equals, so contains skips only the very same
            // object; a separate report with equal content is queued twice.
            if (!records.contains(record)) {
                records.add(record);
            }
        }
        upload(3000L);
    }

    /** Sends the cached records after delay ms on the fourth thread; a later call replaces it. */
    public final void upload(long delay) {
        Handler handler = InitManager.getInstance().getFourthHandler();
        if (handler == null) {
            // Without the handler nothing is posted, and the records wait for a later call.
            return;
        }
        lastDelay = delay;
        // Removing first keeps at most one pending send. For example, upload(3000) at 0 ms and
        // again at 2000 ms sends once, at 5000 ms.
        handler.removeCallbacks(uploadTask);
        handler.postDelayed(uploadTask, delay);
    }

    final void send() {
        final List<LocationReport> sending;
        synchronized (records) {
            // The copy lets records be added while the request is in flight; only this snapshot is
            // later removed.
            sending = new ArrayList<LocationReport>(records);
        }
        if (sending.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (LocationReport record : sending) {
                JSONObject item = toJson(record);
                // toJson skips the three group objects, since they are not one of its accepted
                // types, so each is serialized on its own and nested under its name.
                item.put("device", toJson(record.device));
                item.put("network", toJson(record.network));
                item.put("carrier", toJson(record.carrier));
                array.put(item);
            }
            body.put("records", array);
        } catch (Exception e) {
            e.printStackTrace();
            // On a serialization error nothing is sent and no retry is scheduled; the records stay
            // for the next upload.
            return;
        }
        final String url = AuthChecker.buildStatUrl();
        VolleyHolder.sendLocationRequest(url, body.toString(), new RequestListeners.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (new JSONObject(response).optInt("code", -1) == 0) {
                        synchronized (records) {
                            // removeAll deletes only the sent records, so ones cached during the
                            // request remain.
                            records.removeAll(sending);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error, int statusCode) {
                // The records stay cached; past the backup host the next schedule tries again.
                if (url == null || TextUtils.isEmpty(SdkConfig.overrideHost) || !url.contains(SdkConfig.overrideHost)) {
                    // lastDelay is read when the error arrives, so it holds the newest upload
                    // delay, not necessarily the one this send came from.
                    new NetworkProbe().checkConnectivity(new UploadRetryCallback(AuthChecker.getInstance(), lastDelay));
                }
            }
        });
    }

    private static JSONObject toJson(Object object) throws Exception {
        JSONObject json = new JSONObject();
        for (Field field : object.getClass().getFields()) {
            Object value = field.get(object);
            // Only public fields count, and only values that are null, String, Boolean or
            // JSONArray are written. A boolean field is boxed to Boolean and kept, while a null
            // value adds no key, because org.json's put drops null mappings.
            if (value == null || value instanceof String || value instanceof Boolean || value instanceof JSONArray) {
                json.put(field.getName(), value);
            }
        }
        return json;
    }
}
