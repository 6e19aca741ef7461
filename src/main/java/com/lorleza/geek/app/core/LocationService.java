/*
 * Wraps the Baidu location client as a lazily created singleton that builds the client only after
 * the network is up and a "permission check ok" broadcast arrives. init stores the context and
 * starts initLocationSdk, which retries every 2000 ms through a static Handler while the network
 * is down or an error action arrives; the broadcast receiver then configures, starts and queries
 * the client and sets ready. Until then, register, unregister, request and last-location calls
 * re-trigger setup, and registered listeners are queued and attached once the client exists.
 */
package com.lorleza.geek.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.lorleza.geek.app.observer.LocationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：定位封装类，当权限与网络稳定时可调<br>
 */
public final class LocationService {

    private static LocationService instance;

    public LocationClient locationClient;

    /**
     * Set only in the receiver once the client is built; each public method checks it together
     * with locationClient.
     */
    public boolean ready;
    /**
     * Scan interval in ms given to the client when it is built; 3000 by default, and
     * LocationReceiver sets 30000 if a fix arrives before that.
     */
    public int scanSpanMs;
    private Context context;
    /**
     * Listeners registered before the client exists; all are attached and the list dropped when
     * the client is built.
     */
    private List<BDLocationListener> pendingListeners;
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class; message 2
     * reruns initLocationSdk on that thread.
     */
    private static Handler retryHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    LocationService.getInstance().initLocationSdk();
                    break;
                }
            }
        }
    };
    private BroadcastReceiver permissionReceiver;

    private LocationService() {
        ready = false;
        scanSpanMs = 3000;
    }

    public void init(Context context) {
        this.context = context;
        initLocationSdk();
    }

    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public void initLocationSdk() {
        // if ready already,return.
        if (ready) {
            return;
        }

        // Drops any queued retry first, so repeated calls leave at most one pending message.
        retryHandler.removeMessages(2);
        boolean networkOn = true;
        // With no context yet or no active, available network the method schedules itself again
        // after 2000 ms; a null context, for example, keeps it retrying every 2 seconds until init
        // runs.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                networkOn = false;
            }
        } else {
            networkOn = false;
        }
        if (!networkOn) {
            retryHandler.sendEmptyMessageDelayed(2, 2000);
            return;
        }

        // The receiver is registered once and stays until the ok action, so later retries reach
        // SDKInitializer without adding a second receiver.
        if (permissionReceiver == null) {
            permissionReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("permission check ok".equals(action)) {
                        // Setting ready first makes any retry still queued from an earlier error
                        // action return at once.
                        ready = true;
                        locationClient = new LocationClient(LocationService.this.context);
                        LocationClientOption option = new LocationClientOption();
                        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                        option.setOpenGps(false);
                        option.setCoorType("bd09ll");
                        option.setScanSpan(scanSpanMs);
                        option.setIsNeedAddress(true);
                        locationClient.setLocOption(option);

                        // The client is started, then this internal receiver and any queued
                        // listeners are attached and the queue cleared; requestLocation then asks
                        // for a fix.
                        BDLocationListener listener = new LocationReceiver();
                        // 设定自己的监听器，负责将信息传送给上传模块
                        locationClient.start();
                        locationClient.registerLocationListener(listener);
                        if (pendingListeners != null) {
                            for (BDLocationListener pendingListener : pendingListeners) {
                                locationClient.registerLocationListener(pendingListener);
                            }
                            pendingListeners = null;
                        }
                        locationClient.requestLocation();

                        // Unregistered on success; with ready now true, initLocationSdk returns
                        // before it could register another.
                        context.unregisterReceiver(permissionReceiver);
                        permissionReceiver = null;
                    } else if ("network error".equals(action)) {
                        // Error actions only schedule a retry; the receiver stays registered for
                        // the next attempt.
                        retryHandler.sendEmptyMessageDelayed(2, 2000);
                    } else if ("permission check error".equals(action)) {
                        retryHandler.sendEmptyMessageDelayed(2, 2000);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("permission check ok");
            filter.addAction("network error");
            filter.addAction("permission check error");
            context.registerReceiver(permissionReceiver, filter);
        }
        // Runs on every pass that gets this far, including retries after an error action.
        SDKInitializer.initialize(context);
    }

    /**
     * When not ready, a non-null listener is queued; duplicates are kept, so a listener queued
     * twice is registered twice.
     */
    public void registerListener(BDLocationListener listener) {
        if (ready && locationClient != null) {
            locationClient.registerLocationListener(listener);
        } else {
            initLocationSdk();
            if (listener != null) {
                if (pendingListeners == null) {
                    pendingListeners = new ArrayList<BDLocationListener>();
                }
                pendingListeners.add(listener);
            }
        }
    }

    /**
     * Before the client exists this removes one queued copy of the listener.
     */
    public void unregisterListener(BDLocationListener listener) {
        if (ready && locationClient != null) {
            locationClient.unRegisterLocationListener(listener);
        } else {
            initLocationSdk();
            if (listener != null) {
                if (pendingListeners != null && pendingListeners.contains(listener)) {
                    pendingListeners.remove(listener);
                }
            }
        }
    }

    /**
     * When not ready only setup is restarted; this request is not remembered, and the receiver's
     * own requestLocation covers the first fix.
     */
    public void requestLocation() {
        if (ready && locationClient != null) {
            locationClient.requestLocation();
        } else {
            initLocationSdk();
        }
    }

    /**
     * When not ready this returns a new empty BDLocation, so callers should check its coordinates
     * before use.
     */
    public BDLocation getLastLocation() {
        if (ready && locationClient != null) {
            return locationClient.getLastKnownLocation();
        } else {
            initLocationSdk();
            return new BDLocation();
        }
    }
}
