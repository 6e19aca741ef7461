/*
 * Routes every ModelListener call to one of two listeners fixed when the process-wide instance is
 * first built: showMessage goes to the secondary listener and the other six methods go to the
 * primary. The dispatcher adds no logic of its own, so callbacks reach the caller only through
 * whatever the chosen listener does with them. The instance is created once, so listeners passed
 * on any later call are ignored.
 */
package com.lorleza.wifi.sdk.model;

import com.lorleza.wifi.sdk.model.entity.AccessPointData;
import com.lorleza.wifi.sdk.model.entity.DeviceInfo;
import com.lorleza.wifi.sdk.model.entity.KeyValuePair;
import com.lorleza.wifi.sdk.model.entity.UploadData;
import com.lorleza.wifi.sdk.model.vo.WifiInfoVo;

public class ModelDispatcher implements ModelListener {
  private final ModelListener primary;
  private final ModelListener secondary;
  /**
   * volatile so that the double-checked locking in getInstance publishes a fully constructed
   * dispatcher to other threads.
   */
  private static volatile ModelDispatcher instance;

  private ModelDispatcher(ModelListener primary, ModelListener secondary) {
    this.primary = primary;
    this.secondary = secondary;
  }

  /**
   * Only the first call's arguments matter; null listeners are stored as given and would throw
   * NullPointerException when a method delegates to them.
   */
  public static ModelDispatcher getInstance(ModelListener primary, ModelListener secondary) {
    if (instance == null) {
      synchronized (ModelDispatcher.class) {
        if (instance == null) {
          instance = new ModelDispatcher(primary, secondary);
        }
      }
    }
    return instance;
  }

  @Override
  public final void requestAuth(KeyValuePair keyValuePair, TextCallback callback) {
    primary.requestAuth(keyValuePair, callback);
  }

  @Override
  public final void requestUpload(UploadData uploadData, ValueCallback callback) {
    primary.requestUpload(uploadData, callback);
  }

  @Override
  public final void requestConnect(WifiInfoVo vo, ConnectCallback callback) {
    primary.requestConnect(vo, callback);
  }

  @Override
  public final void requestNearbyWifi(AccessPointData pointData, SimpleCallback callback) {
    primary.requestNearbyWifi(pointData, callback);
  }

  @Override
  public final void showMessage(String message) {
    // The only call sent to the secondary listener.
    secondary.showMessage(message);
  }

  @Override
  public final void requestDetail(DeviceInfo deviceInfo, DataCallback callback) {
    primary.requestDetail(deviceInfo, callback);
  }

  @Override
  public final void notifyStatus(String status) {
    primary.notifyStatus(status);
  }
}
