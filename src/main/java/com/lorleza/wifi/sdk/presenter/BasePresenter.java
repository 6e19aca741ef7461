/*
 * Presenter lifecycle contract bounded to BaseView types: attachView hands a view to the presenter
 * and detachView is its counterpart.
 */
package com.lorleza.wifi.sdk.presenter;

import com.lorleza.wifi.sdk.view.BaseView;

public interface BasePresenter<T extends BaseView> {
    void attachView(T view);
    void detachView();
}
