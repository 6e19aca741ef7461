/*
 * Hosts a web page whose URL arrives as an intent extra, under the base activity's title bar. A
 * full-size web view is created in code and added to the layout's root LinearLayout. onInitView
 * turns on JavaScript, sets UTF-8 as the default encoding, attaches a download-aware client and a
 * chrome client that drives the progress bar, then loads the URL that start() stored. Back presses
 * first step back through the page history and reach the base handling only when there is no
 * history left.
 */
package com.lorleza.wifi.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.core.TextConfig;
import com.lorleza.wifi.sdk.web.ApkDownloadWebViewClient;
import com.lorleza.wifi.sdk.widget.SdWebView;

public class AzdActivity extends BaseActivity {

    private SdWebView webView;
    ProgressBar progressBar;

    /**
     * Returns without launching if either argument is null. NEW_TASK lets a non-Activity context,
     * such as the application context, start this screen.
     */
    public static void start(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(context, AzdActivity.class);
        intent.putExtra("sd3235204943", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final int getLayoutId() {
        return ResourceIds.Layout.lorleza_sdk_activity_wifi_online_azd;
    }

    @Override
    protected final void onInitView() {
        super.onInitView();
        LinearLayout llRoot = (LinearLayout) findViewById(ResourceIds.Id.ll_root);
        // Built from the application context, so the web view does not hold a reference to this
        // activity.
        webView = new SdWebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llRoot.addView(webView);
        progressBar = (ProgressBar) findViewById(ResourceIds.Id.pb_loading);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The empty onPageFinished does not call super, so the parent client's page-finished
        // handling never runs.
        webView.setWebViewClient(new ApkDownloadWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at 100. Any lower value shows it again, so a new navigation
                // after a finished load brings it back; for example, 40 makes it visible with
                // progress 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("sd3235204943");
            webView.loadUrl(url);
        }
    }

    @Override
    public final String getTitleText() {
        return TextConfig.getInstance().sdkName;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the DOWN and UP events are consumed while history exists, but only UP navigates, so
        // one press goes back one page. Consuming DOWN here also keeps
        // BaseActivity.dispatchKeyEvent from finishing the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                webView.goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // A second path for back handling. While history exists, the dispatchKeyEvent override
        // above consumes back events before they reach this method.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

}
