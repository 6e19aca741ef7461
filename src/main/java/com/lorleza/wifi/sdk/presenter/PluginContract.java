/*
 * Declares one presenter call that checks a plugin version string; the raw BasePresenter parent
 * means attachView takes any BaseView.
 */
package com.lorleza.wifi.sdk.presenter;

public interface PluginContract {
    interface PluginPresenter extends BasePresenter {
        void checkPluginVersion(String version);
    }
}
