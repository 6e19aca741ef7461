/*
 * Declares three click handlers; it extends the raw BasePresenter, so attachView takes a plain
 * BaseView.
 */
package com.lorleza.wifi.sdk.presenter;

public interface ClickContract {
    interface ClickPresenter extends BasePresenter {
        void clickMore();
        void clickInputPwdLink();
        void clickInputPwdCancel();
    }
}
