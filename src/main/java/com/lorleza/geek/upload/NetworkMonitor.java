/*
 * Listens for connectivity changes and, each time a network is connected, asks UploadManager to
 * send its cached scene records after 5 seconds.
 */
package com.lorleza.geek.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监听：网络连通时调度场景记录上传
 */
public final class NetworkMonitor {
    private static volatile NetworkMonitor instance = null;

    /**
     * Repeated broadcasts during one reconnection only push the upload back, since
     * UploadManager.upload replaces any pending run.
     */
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                UploadManager.schedule();
            }
        }
    };

    private NetworkMonitor() {
        // The receiver is registered once, by the singleton's constructor. If InitManager has no
        // context yet, this instance never listens, and no later call registers it.
        Context context = InitManager.getInstance().context;
        if (context != null) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }
}
