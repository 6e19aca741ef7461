/*
 * onCreate posts the ongoing notification, starts the logo loader, the scene data and the Wi-Fi
 * monitor, and installs SdkEvents in front of InitManager's listener; onDestroy puts the earlier
 * listener back. SdkEvents passes each event to that earlier listener first. It then maps result
 * codes 102, 103 and 104 and error codes 901 and 904 onto the registries, SceneDataManager and
 * broadcasts limited to this package. sceneFound turns a found scene into the app's scene JSON,
 * caches it under its id and makes it current.
 */
package com.lorleza.geek.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.core.SceneDataManager;
import com.lorleza.geek.app.core.SceneLogoLoader;
import com.lorleza.geek.app.core.WifiStateMonitor;
import com.lorleza.geek.app.observer.BoolListenerRegistry;
import com.lorleza.geek.app.observer.CallbackDispatcher;
import com.lorleza.geek.app.observer.CallbackRegistry;
import com.lorleza.geek.app.observer.ListenerRegistry2;
import com.lorleza.geek.app.observer.NetworkStateListener;
import com.lorleza.geek.app.observer.SwitchListener;
import com.lorleza.geek.scene.ErrorCallback;
import com.lorleza.geek.scene.SceneCallback;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.upload.InitManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the app's process in the foreground while MainActivity runs (started and stopped by it),
 * with an ongoing notification that opens the app. It starts the app's parts that serve the pages
 * (logo loader, scene data, Wi-Fi monitor) and hands the scene SDK's events on to them, the pages
 * and the widgets.
 */
public class ForegroundService extends Service {

    /**
     * startForeground posts under this id, and stopForeground(true) in onDestroy removes the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, so the channel "geek" is created at low
        // importance (no sound) and the builder is bound to it. Older versions use the builder
        // without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("geek", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "geek");
        } else {
            builder = new Notification.Builder(this);
        }
        // NEW_TASK is needed because the activity is started from outside an activity context when
        // the notification is tapped.
        Intent open = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.drawable.icon_geek_app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_free_wifi))
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true);
        // The notification is marked ongoing, so the user cannot swipe it away while the service
        // runs.
        startForeground(NOTIFICATION_ID, builder.build());

        AppContext.getInstance().appConfig = new SceneLogoLoader(getApplicationContext());
        SceneDataManager.getInstance().register();
        WifiStateMonitor.getInstance();
        InitManager sdk = InitManager.getInstance();
        // The instanceof check wraps the SDK's listener only once. If onCreate ran again while the
        // wrapper was in place, a second wrapper would deliver every event twice.
        if (!(sdk.listener instanceof SdkEvents)) {
            sdk.listener = new SdkEvents(sdk.listener);
        }
    }

    /** The scene SDK's events: each goes to the listener that had them, then on to the app's parts. */
    private final class SdkEvents implements ErrorCallback {
        private final SceneCallback previous;

        SdkEvents(SceneCallback previous) {
            this.previous = previous;
        }

        @Override
        public void onResult(int code, JSONObject json) {
            // The earlier listener sees each result before the app's parts react to it.
            if (previous != null) {
                previous.onResult(code, json);
            }
            // Code 102 is handled only with status 1, and only the first entry of the data array
            // is used; an absent or empty array changes nothing.
            if (code == 102 && json != null && json.optInt(SdkConstants.statusKey) == 1) {
                JSONArray scenes = json.optJSONArray(SdkConstants.dataKey);
                JSONObject scene = scenes == null ? null : scenes.optJSONObject(0);
                if (scene != null) {
                    sceneFound(scene);
                }
            } else if (code == 103) {
                // Code 103 clears the current scene, tells the pages to refresh, and sends the
                // disconnect broadcast. setPackage keeps the broadcast inside this app.
                SceneDataManager.getInstance().currentSceneUrl = null;
                ListenerRegistry2.getInstance().notifyRefresh();
                sendBroadcast(new Intent(Constants.ACTION_WIFI_DISCONNECTED).setPackage(getPackageName()));
            } else if (code == 104 && json != null) {
                // Code 104 passes its status value on as progress.
                CallbackDispatcher.getInstance().notifyProgress(json.optInt(SdkConstants.statusKey));
            }
        }

        @Override
        public void onError(int code, JSONObject json) {
            // Errors reach the earlier listener only when it is itself an ErrorCallback.
            if (previous instanceof ErrorCallback) {
                ((ErrorCallback) previous).onError(code, json);
            }
            if (code == 901 && json != null) {
                // Code 901 sends the status as a boolean to every switch listener. A copy is
                // iterated so a listener may unregister inside onSwitch.
                for (SwitchListener listener : new ArrayList<>(BoolListenerRegistry.getInstance().listeners)) {
                    listener.onSwitch(json.optBoolean(SdkConstants.statusKey));
                }
            } else if (code == 904) {
                // the feedback's log package: done when its zip was written
                boolean packed = json != null && new File(json.optString(SdkConstants.statusKey)).isFile();
                // packed is false when json is null or the status path is not an existing file, so
                // every waiting listener still gets an outcome.
                for (NetworkStateListener listener : new ArrayList<>(CallbackRegistry.getInstance().listeners)) {
                    listener.onStateChanged(packed);
                }
            }
        }
    }

    /** The scene the SDK found, as the app's scene JSON: the current scene, shown by the pages and the widgets. */
    private void sceneFound(JSONObject scene) {
        // The SDK's scene id serves as the scene id, the scene link and the cache key.
        String sceneId = scene.optString(SdkConstants.sceneIdKey);
        JSONObject config = new JSONObject();
        try {
            config.put(Constants.KEY_SCENE_ID, sceneId)
                    .put(Constants.KEY_SCENE_LINK, sceneId)
                    .put(Constants.KEY_SCENE_NAME, scene.optString(SdkConstants.titleKey))
                    .put(Constants.KEY_LOGO, scene.optString(SdkConstants.logoUrlKey))
                    .put("connectable", scene.optBoolean(SdkConstants.showWifiKey));
            JSONArray services = new JSONArray();
            JSONArray sceneServices = scene.optJSONArray(SdkConstants.servicesKey);
            // The null check in the loop condition turns a missing services array into an empty
            // one.
            for (int i = 0; sceneServices != null && i < sceneServices.length(); i++) {
                JSONObject service = sceneServices.optJSONObject(i);
                if (service != null) {
                    String name = service.optString(SdkConstants.serviceNameKey);
                    String icon = service.optString(SdkConstants.preferredIconUrlKey);
                    // optString returns "" for an absent key, so the plain icon URL is used only
                    // when the preferred one is missing or empty.
                    services.put(new JSONObject()
                            .put(Constants.KEY_TITLE, name)
                            .put(Constants.KEY_NAME, name)
                            .put(Constants.KEY_SERVICE_URL, service.optString(SdkConstants.serviceActionKey))
                            .put(Constants.KEY_ICON, icon.isEmpty() ? service.optString(SdkConstants.iconUrlKey) : icon));
                }
            }
            config.put(Constants.KEY_SERVICES, services);
        } catch (JSONException e) {
            // A failed put leaves config with the fields added before it, and that partial config
            // is still cached and announced.
            e.printStackTrace();
        }
        // The config is cached before the scene becomes current, so anyone reading currentSceneUrl
        // finds its entry.
        SceneDataManager.getInstance().sceneCache.put(sceneId, config);
        SceneDataManager.getInstance().currentSceneUrl = sceneId;
        ListenerRegistry2.getInstance().notifyConfigLoaded(config);
        // The widgets get the scene as JSON text in the extra, limited to this package.
        sendBroadcast(new Intent(Constants.ACTION_WIFI_CONNECTED).setPackage(getPackageName())
                .putExtra(Constants.EXTRA_SCENE_JSON, config.toString()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        InitManager sdk = InitManager.getInstance();
        // The earlier listener is restored only if this service's wrapper is still installed; a
        // listener put in since then is left alone.
        if (sdk.listener instanceof SdkEvents) {
            sdk.listener = ((SdkEvents) sdk.listener).previous;
        }
        // true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }
}
