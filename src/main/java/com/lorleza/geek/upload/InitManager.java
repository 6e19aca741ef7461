package com.lorleza.geek.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lorleza.geek.scene.ErrorCallback;
import com.lorleza.geek.scene.SceneCallback;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.callback.ScanDispatcher;
import com.lorleza.geek.http.DeviceJsonCodec;
import com.lorleza.geek.http.RequestListeners;
import com.lorleza.geek.http.VolleyHolder;
import com.lorleza.geek.http.NetworkProbe;
import com.lorleza.geek.wifi.ConnectAuthCallback;
import com.lorleza.geek.wifi.JsonUtils;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.lib.location.LocationTracker;
import com.lorleza.lib.util.PreferenceStore;
import com.lorleza.wlan.sdk.api.WlanSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化管理器，从云端更新SDK的相关配置数据
 */
public class InitManager {
    /**
     * Created lazily by getInstance; volatile so the double-checked lock there never hands out a
     * partly built object.
     */
    public static volatile InitManager instance = null;
    /**
     * 标记是否正在请求配置数据
     */
    boolean requesting;
    /**
     * 程序上下文
     */
    public Context context;
    /**
     * 结果回调
     */
    public SceneCallback listener;
    public String appKey;
    public String channelId;
    /**
     * 标记是否初始化成功
     */
    public boolean initialized;
    /**
     * 记录上次更新的时间戳
     */
    public long lastUpdateTime = Long.MIN_VALUE;
    /**
     * 说明是否调试模式
     */
    public boolean debugEnabled;
    /**
     * Set from the server config: true only when the gpsEnabled field equals 1.
     */
    boolean reportEnabled;
    /**
     * 签名，其摘要用于查找本地配置
     */
    public String sign;
    /**
     * 重试次数
     */
    public int retryCount;
    /**
     * 业务线程
     */
    public ArrayList<HandlerThread> threads = new ArrayList<HandlerThread>();
    /**
     * 业务线程队列
     */
    public ArrayList<Handler> handlers = new ArrayList<Handler>();
    /**
     * 连接结果回调
     */
    ConnectManager.ResultCallback configListener = new WeakConfigListener(this);

    /**
     * Holds the manager weakly so a ConnectManager keeping this callback does not keep the manager
     * alive; once it is collected, results are dropped.
     */
    private static final class WeakConfigListener implements ConnectManager.ResultCallback {
        /**
         * 弱引用
         */
        WeakReference<InitManager> engine;

        public WeakConfigListener(InitManager nodeTracordManager) {
            engine = new WeakReference<InitManager>(nodeTracordManager);
        }

        @Override
        public void onResult(JSONObject obj) {
            final InitManager engine = this.engine.get();
            if (engine == null) {
                return;
            }
            // Falls back to 2 when the result is null or has no result field, the same code
            // reported elsewhere for a failed or invalid result.
            int code = 2;
            if (obj != null && obj.has(ReportKeys.result)) {
                code = obj.optInt(ReportKeys.result);
            }
            // 报告连接的回调消息
            engine.reportCode(104, code);
        }
    }

    /**
     * 实例化InitManager的私有构造方法
     */
    private InitManager() {
        // Threads start here so the handler getters normally find all four handlers ready.
        initThreads();
    }

    /**
     * 单例模式，获取InitManager的实例
     */
    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化业务线程
     */
    private void initThreads() {
        // Four daemon threads; handlers[i] runs on threads[i]. Index 0 serves config requests and
        // retries, index 3 database work. getLooper waits until the thread's looper exists.
        for (int i = 0; i < 4; i++) {
            HandlerThread handlerThread = new HandlerThread("Thread" + i);
            handlerThread.setDaemon(true);
            handlerThread.start();
            threads.add(handlerThread);
            Handler handler = new Handler(handlerThread.getLooper());
            handlers.add(handler);
        }
    }

    /**
     * 获取第一个线程池，主要负责从服务器更新配置数据
     */
    public final Handler getFirstHandler() {
        Handler handler = null;
        try {
            // Returns null instead of throwing if the list cannot be built or read, so callers
            // check for null before posting.
            if (this.handlers.size() < 4) {
                initThreads();
            }
            handler = this.handlers.get(0);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return handler;
    }

    /**
     * 获取第二个线程池
     */
    public final Handler getSecondHandler() {
        Handler handler = null;
        try {
            if (this.handlers.size() < 4) {
                initThreads();
            }
            handler = this.handlers.get(1);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return handler;
    }

    /**
     * 获取第三个线程池
     */
    public final Handler getThirdHandler() {
        Handler handler = null;
        try {
            if (this.handlers.size() < 4) {
                initThreads();
            }
            handler = this.handlers.get(2);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return handler;
    }

    /**
     * 获取第四个线程池，主要负责数据库存储的相关操作
     */
    public final Handler getFourthHandler() {
        Handler handler = null;
        try {
            if (this.handlers.size() < 4) {
                initThreads();
            }
            handler = this.handlers.get(3);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return handler;
    }

    /**
     * 加载配置参数，应用本地保存的值并向服务器请求更新配置
     */
    public final void start() {
        // Order matters: stored config first, then the bundled value, then the server request,
        // whose success overwrites the settings.
        SdkConfig.loadConfig(context);
        this.applyStoredValue();
        this.requestConfig();
    }

    /**
     * 应用保存的参数
     */
    public final void applyStoredValue() {
        // Without a signature or a context there is no key to look up.
        if (sign == null || context == null) {
            return;
        }
        // The lookup key is characters 8 to 23 of the hash string, so the hash must be at least 24
        // characters long or substring throws.
        String signMd5 = JsonUtils.hash(sign.getBytes(), ReportKeys.signHashKey);
        signMd5 = signMd5.substring(8, 24);
        ConfigLoader loader = ConfigLoader.getInstance();
        // The asset file is parsed once and then cached in the loader.
        if (loader.localConfig == null) {
            loader.localConfig = ConfigLoader.loadAssetJson(ReportKeys.localConfigFile);
        }
        String retryCount = "";
        JSONObject localConfig = loader.localConfig;
        if (localConfig != null && localConfig.has(signMd5)) {
            retryCount = localConfig.optString(signMd5);
        }
        // Text that is not a decimal integer makes Integer.valueOf throw NumberFormatException out
        // of this method.
        if (retryCount != null && retryCount.trim().length() > 0) {
            final int intValue = Integer.valueOf(retryCount);
            // Zero is never written, so the preference keeps its earlier value. The write runs on
            // the fourth thread.
            if (intValue != 0) {
                if (getFourthHandler() == null) {
                    return;
                }
                getFourthHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore.putInt(context, ReportKeys.signValuePref, intValue);
                    }
                });
            }
        }
    }

    /**
     * 从服务器请求下载配置文件
     */
    public final void requestConfig() {
        // Marks a request in flight. Only a parsed success or markConfigFailed clears it.
        requesting = true;
        String jsonContent = DeviceJsonCodec.buildDeviceJson();
        AuthChecker.getInstance();
        final String url = AuthChecker.buildConfigUrl();
        VolleyHolder.sendLocationRequest(url, jsonContent, new RequestListeners.HttpCallback() {
            @Override
            public void onSuccess(String configStr) {
                // Stays true unless the server returned code 0, so an empty body or any other code
                // schedules another attempt after 5 s.
                boolean isRetry = true;
                if (TextUtils.isEmpty(configStr)) {
                    if (isRetry) {
                        scheduleRetry();
                    } else {
                        retryCount = 0;
                    }
                    return;
                }
                DeviceJsonCodec.DeviceResult result = DeviceJsonCodec.parseDeviceResult(configStr);
                // Code 0 resets the retry counter even when the message below fails to parse as
                // JSON.
                if (result.code == 0) {
                    String jsonContent = result.message;
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(jsonContent);
                        int wifiEnabled = jsonObj.optInt(DeviceJsonCodec.wifiEnabled);
                        int gpsEnabled = jsonObj.optInt(DeviceJsonCodec.gpsEnabled);
                        int rootFlag = jsonObj.optInt(DeviceJsonCodec.rootFlag);
                        int bootTime = jsonObj.optInt(DeviceJsonCodec.bootTime);
                        int diskFree = jsonObj.optInt(DeviceJsonCodec.diskFree);
                        int memFree = jsonObj.optInt(DeviceJsonCodec.memFree);
                        int cpuAbi = jsonObj.optInt(DeviceJsonCodec.cpuAbi);
                        int locale = jsonObj.optInt(DeviceJsonCodec.locale);
                        int density = jsonObj.optInt(DeviceJsonCodec.density);
                        int resolution = jsonObj.optInt(DeviceJsonCodec.resolution);
                        int uuid = jsonObj.optInt(DeviceJsonCodec.uuid);
                        int packageName = jsonObj.optInt(DeviceJsonCodec.packageName);
                        String batteryLevel = jsonObj.optString(DeviceJsonCodec.batteryLevel);
                        String networkState = jsonObj.optString(DeviceJsonCodec.networkState);
                        String screenSize = jsonObj.optString(DeviceJsonCodec.screenSize);
                        String language = jsonObj.optString(DeviceJsonCodec.language);
                        String timeZone = jsonObj.optString(DeviceJsonCodec.timeZone);
                        String country = jsonObj.optString(DeviceJsonCodec.country);
                        String carrier = jsonObj.optString(DeviceJsonCodec.carrier);
                        // If the server names a different host, it is saved and the request is
                        // sent again right away, skipping the rest; requesting stays true. A null
                        // serverHost never triggers this switch.
                        if (JsonUtils.isValid(batteryLevel)) {
                            if (SdkConfig.serverHost != null && !SdkConfig.serverHost.equals(batteryLevel)) {
                                SdkConfig.updateStringSetting(context, ReportKeys.serverHostPref, batteryLevel);
                                requestConfig();
                                return;
                            }
                        }
                        // Each server value is written through SdkConfig before the in-memory
                        // flags below are derived from the same values.
                        requesting = false;
                        SdkConfig.updateIntSetting(context, ReportKeys.wifiEnabledPref, wifiEnabled);
                        SdkConfig.updateIntSetting(context, ReportKeys.gpsEnabledPref, gpsEnabled);
                        SdkConfig.updateIntSetting(context, ReportKeys.rootFlagPref, rootFlag);
                        SdkConfig.updateIntSetting(context, ReportKeys.packageNamePref, packageName);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.bootTimePref, bootTime);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.diskFreePref, diskFree);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.memFreePref, memFree);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.cpuAbiPref, cpuAbi);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.localePref, locale);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.densityPref, density);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.resolutionPref, resolution);
                        SdkConfig.updateThresholdSetting(context, ReportKeys.uuidPref, uuid);
                        SdkConfig.updateStringSetting(context, ReportKeys.screenSizePref, screenSize);
                        // These five hosts are assigned straight to static fields rather than
                        // through an update call.
                        SdkConfig.cdnHost = language;
                        SdkConfig.logHost = timeZone;
                        SdkConfig.overrideHost = networkState;
                        SdkConfig.verifyHost = country;
                        SdkConfig.pingHost = carrier;

                        // A flag is on only at 1. Any other value, including a missing field,
                        // which optInt reads as 0, means off.
                        reportEnabled = gpsEnabled == 1;
                        if (reportEnabled) {
                            LocationTracker.startUpdates(context);
                        }
                        debugEnabled = packageName == 1;

                        ShopSceneDetector.getInstance().isShopLocked = wifiEnabled == 1;
                        JSONObject obj = new JSONObject();
                        try {
                            // Passes rootFlag as a boolean to an ErrorCallback listener under code
                            // 901.
                            obj.put(ReportKeys.result, rootFlag == 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dispatchToCallback(901, obj);

                        // Set only after a successful parse and stays Long.MIN_VALUE until then.
                        lastUpdateTime = System.currentTimeMillis();
                        if (InitManager.getInstance().getFourthHandler() != null) {
                            // The white-list check runs on the fourth thread, away from the
                            // network callback.
                            InitManager.getInstance().getFourthHandler().post(new ConfigSaveTask(InitManager.this, jsonObj));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // SDK init runs once. InitCallback sets initialized on result code 1, so later
                    // successful responses skip this step. It still runs when the JSON failed to
                    // parse.
                    if (!initialized) {
                        WifiConnector connector = WifiConnector.getInstance();
                        InitCallback initCallback = new InitCallback(InitManager.this);
                        JSONObject params = new JSONObject();
                        try {
                            params.put(ReportKeys.initContextKey, context);
                            params.put(ReportKeys.initModeKey, WlanSdk.Mode.TimePlan);
                            params.put(ReportKeys.initListenerKey, WifiConnector.noopListener);
                            params.put(ReportKeys.initExtraKey, "");
                            params.put(ReportKeys.initChannelKey, channelId);
                            params.put(ReportKeys.initAppKeyKey, appKey);
                            params.put(ReportKeys.initRemarkKey, "");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        WlanSdk.init(params, new ConnectAuthCallback(connector, initCallback));
                    }
                    isRetry = false;
                }
                if (isRetry) {
                    scheduleRetry();
                } else {
                    retryCount = 0;
                }
            }

            @Override
            public void onError(Throwable error, int code) {
                error.printStackTrace();
                AuthChecker hostManager = AuthChecker.getInstance();
                // A failing URL that contains overrideHost ends the attempt at once. Any other URL
                // first probes connectivity and lets AuthChecker decide.
                if (url != null && !TextUtils.isEmpty(SdkConfig.overrideHost) && url.contains(SdkConfig.overrideHost)) {
                    InitManager.getInstance().markConfigFailed();
                } else {
                    // 对连接状态进行检测
                    new NetworkProbe().checkConnectivity(new RetryCallback(hostManager));
                }
            }
        });
    }

    /**
     * 任务重试
     */
    public final void scheduleRetry() {
        // Removing the pending task first keeps at most one retry queued, so repeated failures
        // within 5 s do not stack.
        if (getFirstHandler() == null) {
            return;
        }
        this.getFirstHandler().removeCallbacks(retryTask);
        this.getFirstHandler().postDelayed(retryTask, 5000L);
    }

    /**
     * 重试任务
     */
    public Runnable retryTask = new RetryTask(InitManager.this);

    /**
     * 重新请求配置，超过重试次数则标记失败
     */
    private static final class RetryTask implements Runnable {
        WeakReference<InitManager> engine;

        public RetryTask(InitManager engine) {
            this.engine = new WeakReference<InitManager>(engine);
        }

        @Override
        public void run() {
            final InitManager engineRef = engine.get();
            if (engineRef == null) {
                return;
            }
            // retryCount 0 to 4 each send another request. When it reaches 5, the next run reports
            // failure, and markConfigFailed resets the counter.
            if (engineRef.retryCount < 5) {
                engineRef.requestConfig();
                engineRef.retryCount += 1;
            } else {
                engineRef.markConfigFailed();
            }
        }
    }

    /**
     * 获取应用信息中的AppKey值
     */
    public final String getMetaDataValue() {
        // Returns null without a context, when the package has no meta-data, or when the key is
        // absent.
        String value = null;
        if (context == null) {
            return value;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                if (info.metaData != null) {
                    value = info.metaData.getString(ReportKeys.appKeyMeta);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 关闭服务
     */
    public static boolean shutdown() {
        // Unregisters the scan listener, sets the detector state to 810 and stops location
        // updates. The worker threads keep running.
        WifiScanManager manager = WifiScanManager.getInstance();
        ScanDispatcher.getInstance().unregister(manager);
        ShopSceneDetector locationManager = ShopSceneDetector.getInstance();
        locationManager.state = 810;
        LocationTracker.getInstance();
        LocationTracker.stopUpdates();
        //移除广播接收
        if (manager.receiver != null) {
            // The receiver is unregistered only when the manager has a context. It is cleared
            // either way.
            Context context = InitManager.getInstance().context;
            if (context != null) {
                context.unregisterReceiver(manager.receiver);
            }
        }
        // Dropping the singleton means the next getInstance builds a fresh WifiScanManager.
        WifiScanManager.instance = null;
        manager.receiver = null;
        return true;
    }

    /**
     * 发送上报编码
     */
    public final void reportCode(int what, int code) {
        // Does nothing without a listener. The payload is {result: code}.
        if (listener == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put(ReportKeys.result, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatch(what, data);
    }

    /**
     * 回调数据
     */
    public final void dispatch(final int what, final JSONObject obj) {
        if (listener == null) {
            return;
        }
        // Listener calls always arrive on the main thread. The listener is checked again there
        // because it may be cleared between posting and running.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(what, obj);
                }
            }
        });
    }

    /**
     * 把数据回调接收的目标
     */
    public final void dispatchToCallback(final int what, final JSONObject obj) {
        if (listener == null) {
            return;
        }
        // Only listeners that also implement ErrorCallback receive these codes, for example 901
        // for config flags and 904 for the report level.
        if (!(listener instanceof ErrorCallback)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    ((ErrorCallback) listener).onError(what, obj);
                }
            }
        });
    }

    /**
     * Reports code 101 with result 2, the same pair InitCallback sends for a null init result.
     */
    public final void markConfigFailed() {
        // 配置请求失败，重置状态并通知回调
        requesting = false;
        retryCount = 0;
        reportCode(101, 2);
    }
}
