/*
 * Turns three click events into fixed message keys for the shared model dispatcher; the view hooks
 * do nothing and no state is kept.
 */
package com.lorleza.wifi.sdk.presenter;

import com.lorleza.wifi.sdk.model.ModelDispatcher;
import com.lorleza.wifi.sdk.model.ModelProvider;
import com.lorleza.wifi.sdk.view.BaseView;

public final class ClickPresenterImpl implements ClickContract.ClickPresenter {

    /**
     * Taken once when the presenter is built; if the provider yields null, every click is ignored.
     */
    private ModelDispatcher model = ModelProvider.getInstance();

    @Override
    public void clickMore() {
        if (model != null) model.showMessage("view_click_more_click_debug");
    }

    @Override
    public void clickInputPwdLink() {
        if (model != null) model.showMessage("view_click_input_pwd_link");
    }

    @Override
    public void clickInputPwdCancel() {
        if (model != null) model.showMessage("view_click_input_pwd_cancel");
    }

    @Override
    public void attachView(BaseView view) {

    }

    @Override
    public void detachView() {

    }
}
