/*
 * Packs nearby access-point data and share counters into one request and sends it through the
 * model dispatcher. The outcome is only logged when ConfigFlags.enabled is set; the caller gets no
 * result, and nothing is sent when the dispatcher is null.
 */
package com.lorleza.wifi.sdk.presenter;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.model.ModelDispatcher;
import com.lorleza.wifi.sdk.model.ModelListener;
import com.lorleza.wifi.sdk.model.ModelProvider;
import com.lorleza.wifi.sdk.model.entity.AccessPointData;
import com.lorleza.wifi.sdk.util.Logger;
import com.lorleza.wifi.sdk.view.BaseView;

import org.json.JSONArray;

public final class SharePresenterImpl implements ShareContract.Presenter {

    private ModelDispatcher model = ModelProvider.getInstance();

    @Override
    public void attachView(BaseView view) {

    }

    @Override
    public void detachView() {

    }

    @Override
    public void upload(String uploadUrl, JSONArray wifiJson, String mac, int askPwdCount, int shareLinkCount) {
        if (model != null) {
            AccessPointData data = new AccessPointData(uploadUrl, wifiJson, mac, askPwdCount, shareLinkCount);
            // Success and failure both end here, so a failed upload is neither retried nor
            // reported to the caller.
            model.requestNearbyWifi(data, new ModelListener.SimpleCallback() {
                @Override
                public void onSuccess() {
                    if (ConfigFlags.enabled) {
                        Logger.logDebug("ApSharePresenter.onSuccess()  #  wifi info upload successfully.");
                    }
                }

                @Override
                public void onFailed(String error) {
                    if (ConfigFlags.enabled) {
                        Logger.logDebug("ApSharePresenter.onFailed()  #  wifi info upload fail: " + error);
                    }
                }
            });
        }
    }
}
