/*
 * A web activity that, in setupContent, calls the base class's finishAll, clears the shared
 * sActive flag and exposes a JsBridge under SdkConstants.jsInterfaceName whose messages reach
 * WebHandler. WebHandler sets the title on message 4 and finishes the activity on message 3. The
 * same interface is removed in onCleanup. onStopped destroys the WebView and finishes the activity
 * only while sActive is set, and ServiceWebViewActivity is the class that sets it.
 */
package com.lorleza.geek.ui.sdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorleza.geek.ui.sdk.Resources2;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.ui.sdk.callback.JsBridge;

public class GeekMainUIWebViewWebActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the close icon instead of the back icon, as onHistoryEmpty also does.
        backButton.setBackgroundResource(Resources2.SdkDrawableIds.geek_ui_sdk_close_selector);
    }

    @Override
    protected final void setupContent() {
        this.finishAll();
        // With sActive cleared here, onStopped leaves this window alone until something sets the
        // flag again, such as ServiceWebViewActivity's setupContent or onNewUrl.
        sActive = false;

        if (this.webView != null) {
            // Calls from page script go through the JsBridge to WebHandler, so the title and
            // finish requests arrive as Handler messages.
            webView.addJavascriptInterface(new JsBridge(new WebHandler(this)), SdkConstants.jsInterfaceName);
        }
    }

    @Override
    protected final void onNewUrl() {
        // A new URL repeats the finishAll from setupContent.
        finishAll();
    }

    @Override
    protected final void onBackAtRoot() {
    }

    @Override
    protected final void onCleanup() {
        if (this.webView != null) {
            this.webView.removeJavascriptInterface(SdkConstants.jsInterfaceName);
        }
    }

    @Override
    protected final void onHistoryEmpty() {
        backButton.setBackgroundResource(Resources2.SdkDrawableIds.geek_ui_sdk_close_selector);
    }

    @Override
    protected final void onStopped() {
        if (sActive) {
            sActive = false;
            destroyWebView();
            this.finish();
        }
    }

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * creates it, so its messages are handled there.
     */
    private static final class WebHandler extends Handler {

        private GeekMainUIWebViewWebActivity activity;

        public WebHandler(GeekMainUIWebViewWebActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 4: {
                    // obj must be a String or the cast throws ClassCastException; a null or empty
                    // title leaves the current one, and message codes other than 3 and 4 are
                    // ignored.
                    String title = (String) message.obj;
                    if (!TextUtils.isEmpty(title)) {
                        this.activity.titleView.setText(title);
                    }
                    break;
                }
                case 3:
                    this.activity.finish();
                    break;
            }
        }
    }
}
