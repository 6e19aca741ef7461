/*
 * Declares the seven operations the model layer exposes and the callback shapes through which
 * their results come back. SimpleCallback and TextCallback report success or a failure message,
 * ConnectCallback reports failure without a message, and ValueCallback hands back a WifiInfoVo on
 * success. DataCallback has a single onResult with an ApInfo and no separate failure path.
 * showMessage and notifyStatus take no callback at all.
 */
package com.lorleza.wifi.sdk.model;

import com.lorleza.wifi.sdk.model.entity.AccessPointData;
import com.lorleza.wifi.sdk.model.entity.ApInfo;
import com.lorleza.wifi.sdk.model.entity.DeviceInfo;
import com.lorleza.wifi.sdk.model.entity.KeyValuePair;
import com.lorleza.wifi.sdk.model.entity.UploadData;
import com.lorleza.wifi.sdk.model.vo.WifiInfoVo;

public interface ModelListener {
  public interface SimpleCallback {
    public void onSuccess();

    public void onFailed(String message);
  }

  public interface ValueCallback {
    public void onSuccess(WifiInfoVo vo);

    public void onFailed(String message);
  }

  public interface DataCallback {
    public void onResult(ApInfo apInfo);
  }

  public interface ConnectCallback {
    public void onSuccess();

    public void onFailed();
  }

  public interface TextCallback {
    public void onSuccess();
    public void onFailed(String message);
  }

  public void requestAuth(KeyValuePair keyValuePair, TextCallback callback);

  public void requestUpload(UploadData uploadData, ValueCallback callback);

  public void requestConnect(WifiInfoVo vo, ConnectCallback callback);

  public void requestNearbyWifi(AccessPointData pointData, SimpleCallback callback);

  public void showMessage(String message);

  public void requestDetail(DeviceInfo deviceInfo, DataCallback callback);

  public void notifyStatus(String status);
}
