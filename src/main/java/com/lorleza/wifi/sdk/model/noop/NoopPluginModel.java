/*
 * ModelListener singleton that sends nothing to a server: every request method has an empty body
 * and never calls its callback, so a caller that waits on one gets no answer. Only showMessage
 * does any work, passing its string unchanged to TrackingReceiver's shared instance.
 */
package com.lorleza.wifi.sdk.model.noop;

import com.lorleza.wifi.sdk.core.TrackingReceiver;
import com.lorleza.wifi.sdk.model.ModelListener;
import com.lorleza.wifi.sdk.model.entity.AccessPointData;
import com.lorleza.wifi.sdk.model.entity.DeviceInfo;
import com.lorleza.wifi.sdk.model.entity.KeyValuePair;
import com.lorleza.wifi.sdk.model.entity.UploadData;
import com.lorleza.wifi.sdk.model.vo.WifiInfoVo;

/**
 * The local side of the model: no server. Its one job is showMessage, which hands a click key to
 * TrackingReceiver.
 */
public final class NoopPluginModel implements ModelListener {

    /**
     * volatile makes the unlocked null check in getInstance safe.
     */
    private static volatile NoopPluginModel instance;

    public static NoopPluginModel getInstance() {
        if (instance == null) {
            synchronized (NoopPluginModel.class) {
                if (instance == null) {
                    instance = new NoopPluginModel();
                }
            }
        }
        return instance;
    }

    private NoopPluginModel() {
    }

    /**
     * The callback is never invoked, neither success nor failure.
     */
    @Override
    public void requestAuth(KeyValuePair keyValuePair, TextCallback callback) {
    }

    @Override
    public void requestUpload(UploadData uploadData, ValueCallback callback) {
    }

    @Override
    public void requestConnect(WifiInfoVo vo, ConnectCallback callback) {
    }

    @Override
    public void requestNearbyWifi(AccessPointData pointData, SimpleCallback callback) {
    }

    @Override
    public void showMessage(String message) {
        // The message is passed through as is, null included.
        TrackingReceiver.getInstance().sendEvent(message);
    }

    @Override
    public void requestDetail(DeviceInfo deviceInfo, DataCallback callback) {
    }

    @Override
    public void notifyStatus(String status) {
    }
}
