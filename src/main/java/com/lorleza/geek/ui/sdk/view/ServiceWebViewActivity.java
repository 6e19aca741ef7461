/*
 * A web activity that, on setup and on each new URL, sets the shared sActive flag, and on setup
 * also adds itself to activeActivities. When the user backs out past the first page and matchUrl
 * is set, it opens GeekMainUIWebViewWebActivity, passing matchUrl and matchTitle twice each. Its
 * cleanup, empty-history and stop hooks do nothing.
 */
package com.lorleza.geek.ui.sdk.view;

import android.os.Bundle;

import com.lorleza.geek.ui.sdk.Resources2;
import com.lorleza.geek.ui.sdk.util.UiUtils;

public class ServiceWebViewActivity extends BaseWebActivity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setBackgroundResource(Resources2.SdkDrawableIds.geek_ui_sdk_back_selector);
    }

    @Override
    protected final void setupContent() {
        activeActivities.add(this);
        // A set flag lets GeekMainUIWebViewWebActivity.onStopped destroy and finish that window
        // once it stops.
        sActive = true;
    }

    @Override
    protected final void onNewUrl() {
        sActive = true;
    }

    @Override
    protected final void onBackAtRoot() {
        // show the main UI WebView window
        if (this.matchUrl != null) {
            UiUtils.startActivityWithExtras(this.matchUrl, this.matchUrl, this.matchTitle, this.matchTitle, this, GeekMainUIWebViewWebActivity.class);
        }
    }

    @Override
    protected final void onCleanup() {}

    @Override
    protected final void onHistoryEmpty() {
    }

    @Override
    protected final void onStopped() {
    }
}
