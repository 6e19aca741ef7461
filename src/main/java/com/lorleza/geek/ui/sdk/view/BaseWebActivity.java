/*
 * Shows one web page inside a WebView built in code, with a title bar and a back button, and
 * leaves extra behaviour to subclass hooks. onCreate reads four string extras (a start URL, a URL
 * to match, a title and a title for that match), calls setupContent, configures the WebView and
 * its two clients, and loads the start URL. onNewIntent reloads with fresh extras and clears the
 * old history. The WebViewClient injects CSS or script to hide page elements on listed hosts,
 * sends some schemes to other apps and keeps most other URLs out of the view, while the chrome
 * client asks before granting geolocation. Back navigation walks web history before finishing.
 */
package com.lorleza.geek.ui.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleza.geek.ui.sdk.Resources2;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebActivity extends Activity {

    /**
     * Shared by all instances: finishAll finishes each activity in it, and destroyWebView removes
     * this activity from it.
     */
    static List<Activity> activeActivities = new ArrayList<>();

    protected static boolean sActive;

    protected WebView webView;

    /**
     * Finishes every activity currently in activeActivities; an entry leaves the list only when
     * its destroyWebView runs.
     */
    public static void finishAll() {
        for (Activity activity : activeActivities) {
            activity.finish();
        }
    }

    private LinearLayout webContainer;

    public TextView backButton;

    protected TextView titleView;

    /**
     * These extras are read in onCreate and again in onNewIntent, which overwrites all four, with
     * null when an extra is absent.
     */
    protected String startUrl;

    protected String matchUrl;

    protected String matchTitle;

    protected String title;

    /**
     * Set by onNewIntent and consumed by the next doUpdateVisitedHistory, which clears history so
     * the new start URL becomes the root of back navigation.
     */
    protected boolean clearHistoryPending;

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources2.layout.geek_ui_sdk_activity_base_web);

        webContainer = (LinearLayout) findViewById(Resources2.id.ll_web);

        backButton = (TextView) findViewById(Resources2.id.iv_back);

        titleView = (TextView) findViewById(Resources2.id.tv_title);


        // Built here and added to webContainer; destroyWebView later destroys this same instance
        // and nulls the field.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(getResources().getColor(Resources2.color.geek_sdk_background));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webContainer.addView(webView);

        // Same logic as the back key in onKeyDown: step back in web history, and only at its root
        // call onBackAtRoot and finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackAtRoot();
                    finish();
                }
            }
        });

        final Intent intent = getIntent();
        // The extras are looked up by these fixed keys, and onNewIntent repeats the same keys, so
        // a change here must be made in both places.
        startUrl = intent.getStringExtra("sd524943");
        matchUrl = intent.getStringExtra("sd5034364536204943");
        title = intent.getStringExtra("sd45324436");
        matchTitle = intent.getStringExtra("sd503436453613324436");


        // An empty or missing title leaves the text the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Runs before the WebSettings and clients are set and before the first load, so subclasses
        // see the views and extras but no page yet.
        setupContent();

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the javascript: URLs injected by hideAppBanners to run.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        // Hide the zoom buttons.
        webSettings.setDisplayZoomControls(false);

        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        String geolocationDirectory = getFilesDir().getPath();
        // Geolocation data is kept under the app's private files directory.
        webSettings.setGeolocationDatabasePath(geolocationDirectory);

        //Make pages adaptive.
        webSettings.setUseWideViewPort(true);
        // A wide viewport honours the page's viewport meta tag, and overview mode zooms out so the
        // page width fits the screen.
        webSettings.setLoadWithOverviewMode(true);

        // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21; it lets a secure page load
        // some insecure subresources, as the platform's compatibility mode allows.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            private void hideAppBanners(WebView view, String url) {
                if (view != null && url != null) {
                    int index = url.indexOf("//");
                    if (index == -1) {
                        index = 0;
                    } else {
                        index += 2;
                    }

                    if (url.startsWith("m.dianping.com/shoplist/", index)) {
                        // A javascript: URL runs in the current document instead of navigating, so
                        // the style element is added to the page that is already loaded.
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.J_download-banner-top {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("m.dianping.com/shop/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.J_bottom-app {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("m.dianping.com/tuanlist/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.footer_banner.default {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("m.dianping.com/tuan/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.footer-btn-fix {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("pizzahut.m.tmall.com/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.mui-bottom-smart-banner {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("a.app.qq.com/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'section.app.horizontal {display:none}';\n" +
                                "document.head.appendChild(style);");
                        // Further rules go in separate javascript: calls, each creating its own
                        // style element under a distinct variable name.
                        view.loadUrl(
                                "javascript:" +
                                "var style2 = document.createElement('style');\n" +
                                "style2.textContent = 'section.app.tips {position:inherit;height:0px}';\n" +
                                "document.head.appendChild(style2);");
                    } else if (url.startsWith("app.lianjinglx.com/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.share-code {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("m.lvmama.com/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.iconShow {display:none}';\n" +
                                "document.head.appendChild(style);");
                        view.loadUrl(
                                "javascript:" +
                                "var style2 = document.createElement('style');\n" +
                                "style2.textContent = '.lvfooter {display:none}';\n" +
                                "document.head.appendChild(style2);");
                        view.loadUrl(
                                "javascript:" +
                                "var style3 = document.createElement('style');\n" +
                                "style3.textContent = 'div#circleAppV {display:none}';\n" +
                                "document.head.appendChild(style3);");
                        view.loadUrl(
                                "javascript:" +
                                "var style4 = document.createElement('style');\n" +
                                "style4.textContent = 'div.lvfooter.iconShow {display:none}';\n" +
                                "document.head.appendChild(style4);");
                        view.loadUrl(
                                "javascript:" +
                                "var style5 = document.createElement('style');\n" +
                                "style5.textContent = 'div.youjirikou.bt0 {display:none}';\n" +
                                "document.head.appendChild(style5);");
                        view.loadUrl(
                                "javascript:" +
                                "var style6 = document.createElement('style');\n" +
                                "style6.textContent = 'div.youjirikou {display:none}';\n" +
                                "document.head.appendChild(style6);");

                        view.loadUrl(
                                "javascript:" +
                                "var style7 = document.createElement('style');\n" +
                                "style7.textContent = 'button.notice-footer {display:none}';\n" +
                                "document.head.appendChild(style7);");

                        view.loadUrl(
                                "javascript:" +
                                "var style8 = document.createElement('style');\n" +
                                "style8.textContent = 'div.summary {display:none}';\n" +
                                "document.head.appendChild(style8);");

                        // This script relies on the page's $: it hides header, footer and summary
                        // parts, zeroes top padding and removes two class names.
                        view.loadUrl(
                                "javascript:" +
                                "$('.contain .recoList .headers').hide(); " +
                                "$('.lvfooter').hide();" +
                                "$('.lvHeader-main').hide();" +
                                "$('body').css({'padding-top':0});" +
                                "$('#viewport_').removeClass('viewport');" +
                                "$('.container').css({'padding-top':0});" +
                                "$('.summary').hide();");

                        view.loadUrl(
                                "javascript:" +
                                "$('.lvfooter').hide(); " +
                                "$('.ticket-header').removeClass('header');" +
                                "$('#tpl').removeClass('dbCMT50');");


                    } else if (url.startsWith("m.ly.com/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.page-footer {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("m.mwee.cn/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = '.Jfooter {display:none}';\n" +
                                "document.head.appendChild(style);");

                    } else if (url.startsWith("m.quanmama.com/", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "$('#pop').hide(); $('#top').css({'top':0, 'display':'none'}); $('#body').css({'padding-top':0});");
                        view.loadUrl(
                                "javascript:" +
                                "var style2 = document.createElement('style');\n" +
                                "style2.textContent = 'div#footer {display:none}';\n" +
                                "document.head.appendChild(style2);");
                        view.loadUrl(
                                "javascript:" +
                                "var style3 = document.createElement('style');\n" +
                                "style3.textContent = 'i.bonus-icon {display:none}';\n" +
                                "document.head.appendChild(style3);");

                    } else if(url.startsWith("wx.haohushi.me/", index)){
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div.loadPage {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("zkungfu.m.tmall.com", index)){
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div#J_BottomSmartBanner {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("m.amap.com", index)){
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div.o-downloadtips-tint.shadow.clearfix {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("wy.guahao.com", index)){
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div#fab-btn.fab-btn {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("wymall.jinxiang.com", index)){
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div.g-swiper {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("m.feiniu.com", index)){
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div#popAppdown.appdownDangload.J_appdownDangload {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("www.ewj.com", index)){
                        // Scrolls the body by one pixel, then on each scroll that returns to the
                        // top hides one element and sets a 47 px top margin on another; the
                        // handler stays registered for later scrolls.
                        view.loadUrl(
                                "javascript:" +
                                "$('body').scrollTop(1); $(window).scroll(function(){ if($('body').scrollTop() == 0){$('.m2cdsk').hide(); $('.rowTop').css({'margin-top': 47});}});");
                    } else if (url.startsWith("order.kfc.com.cn", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div.download-app {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if(url.startsWith("mp.weixin.qq.com", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div.rich_media_meta_list {display:none}';\n" +
                                "document.head.appendChild(style);");
                        view.loadUrl(
                                "javascript:" +
                                "var style2 = document.createElement('style');\n" +
                                "style2.textContent = 'div#js_toobar3.rich_media_tool {display:none}';\n" +
                                "document.head.appendChild(style2);");
                    } else if (url.startsWith("app.xinggenet.com", index)) {
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div.appdown {display:none}';\n" +
                                "document.head.appendChild(style);");
                    } else if (url.startsWith("mobi.show.wepiao.com", index)){
                        // Uses visibility:hidden rather than display:none, so the element keeps
                        // its space in the layout.
                        view.loadUrl(
                                "javascript:" +
                                "var style = document.createElement('style');\n" +
                                "style.textContent = 'div.DownLoad.flex {visibility:hidden}';\n" +
                                "document.head.appendChild(style);");
                    }
                }
            }

            private void openExternal(String url, String scheme) {
                try {
                    // URI_INTENT_SCHEME parses intent: URIs in full; any other URI becomes a view
                    // intent with the URL as its data.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // With component and selector cleared, the page cannot name a target class;
                    // the system resolves the intent only by its action, data and categories.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    // A receiving activity must declare both categories to match.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addCategory(SdkConstants.INTENT_CATEGORY);
                    startActivity(intent);
                } catch (Exception e) {
                    // Parse and launch failures pass silently unless the scheme or URL carries one
                    // of these three markers; only then does a toast show the URL that could not
                    // be handled.
                    if (scheme.contains(SdkConstants.REPORTED_SCHEME) ||
                            url.contains(SdkConstants.URL_MARKER) ||
                            scheme.contains(SdkConstants.MARKED_SCHEME_PART)) {
                        Toast.makeText(getApplication(), getString(Resources2.string.geek_ui_sdk_url_can_not_deal_with) + url, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public final void onPageFinished(WebView view, String url) {

                super.onPageFinished(view,url);

                // Styles are injected after each finished load and again from
                // doUpdateVisitedHistory, so navigations that change history without a full page
                // load also get them.
                if(url!=null) {
                    hideAppBanners(view,url);
                }
            }

            @Override
            public final void doUpdateVisitedHistory(final WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                if(url!=null) {
                    hideAppBanners(view,url);
                }

                // Switches the title only on an exact string match with matchUrl; other URLs leave
                // the current title in place.
                if (!TextUtils.isEmpty(url)) {
                    if (url.equals(matchUrl) && !TextUtils.isEmpty(matchTitle)) {
                        titleView.setText(matchTitle);
                    }  
                }

                // Clearing here, after the new start URL has entered history, drops the pages from
                // before onNewIntent; the flag is reset so later navigations keep their history.
                if (clearHistoryPending) {
                    webView.clearHistory();
                    clearHistoryPending = false;
                }

                // Checked after the clear above, so right after onNewIntent canGoBack is false and
                // onHistoryEmpty runs; the else branch only calls that hook and changes nothing on
                // the button itself.
                if (webView.canGoBack()) {
                    backButton.setBackgroundResource(Resources2.drawable.geek_ui_sdk_back_selector);
                } else {
                    onHistoryEmpty();
                }
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself.
                if (url == null) {
                    return true;
                }
                int colon = url.indexOf(":");
                if (colon != -1) {
                    // The scheme keeps its colon and is lowercased: "Tel:123" gives "tel:". Most
                    // checks below use startsWith; MARKED_SCHEME_PART is tested with contains.
                    String scheme = url.substring(0, colon + 1).toLowerCase();
                    // Any of these schemes, a marked scheme together with URL_MARKER, or a URL
                    // ending in EXTERNAL_SUFFIX is passed to another app and never loaded here.
                    if (scheme.startsWith(SdkConstants.EXTERNAL_SCHEME_1) ||
                            scheme.startsWith(SdkConstants.EXTERNAL_SCHEME_2) ||
                            scheme.startsWith(SdkConstants.EXTERNAL_SCHEME_3) ||
                            scheme.startsWith(SdkConstants.REPORTED_SCHEME) ||
                            scheme.startsWith(SdkConstants.EXTERNAL_SCHEME_4) ||
                            scheme.startsWith(SdkConstants.EMBEDDED_LINK_SCHEME) ||
                            (scheme.contains(SdkConstants.MARKED_SCHEME_PART) && url.contains(SdkConstants.URL_MARKER)) ||
                            url.endsWith(SdkConstants.EXTERNAL_SUFFIX)) {
                        openExternal(url, scheme);
                        return true;
                    } else if (scheme.startsWith(SdkConstants.DECODABLE_SCHEME_1) || scheme.startsWith(SdkConstants.DECODABLE_SCHEME_2)) {
                        // Only URLs with URL_MARKER are decoded. Decoding turns %xx escapes back
                        // into characters so an embedded EMBEDDED_LINK_SCHEME link can be found; a
                        // malformed escape throws and leaves url as it was.
                        if(url.contains(SdkConstants.URL_MARKER)) {
                            try {
                                url = URLDecoder.decode(url,"UTF-8");
                            } catch (Exception e) {
                                // do nothing.
                            }
                            if(url!=null && url.contains(SdkConstants.EMBEDDED_LINK_SCHEME)) {
                                // Passes on only the part from the first EMBEDDED_LINK_SCHEME
                                // onward, but with the outer scheme, which is what openExternal
                                // tests before showing its toast.
                                final String sub_url = url.substring(url.indexOf(SdkConstants.EMBEDDED_LINK_SCHEME));
                                openExternal(sub_url, scheme);
                                return true;
                            }
                        }
                        // false lets the WebView load the URL normally; only the two decodable
                        // schemes can reach this.
                        return false;
                    }
                }
                // any other url is not loaded in the web view
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onGeolocationPermissionsHidePrompt() {

                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {


                // Matches the host of startUrl, not the requesting origin, using the same "//"
                // offset rule as hideAppBanners; a match denies at once, without asking and
                // without retaining the answer.
                int index = startUrl.indexOf("//");
                if (index == -1) {
                    index = 0;
                } else {
                    index += 2;
                }
                if (startUrl.startsWith("m.dianping.com",index)) {
                    callback.invoke(origin, false, false);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebActivity.this);
                builder.setMessage(getResources().getString(Resources2.string.geek_ui_sdk_location_permit));
                // One listener serves both buttons: positive grants and retains the permission for
                // origin, negative denies without retaining.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            callback.invoke(origin, true, true);
                        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                            callback.invoke(origin, false, false);
                        }
                    }
                };
                builder.setPositiveButton(getResources().getString(Resources2.string.geek_ui_sdk_location_allow),
                        listener);
                builder.setNegativeButton(getResources().getString(Resources2.string.geek_ui_sdk_location_ignore),
                        listener);
                // Dismissing the dialog without pressing a button also denies, so the callback is
                // answered on every path.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                });
                builder.show();

            }

        });

        // Loads only after both clients are set, so the first page already gets URL routing, style
        // injection and geolocation handling.
        webView.loadUrl(startUrl);

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // A null intent keeps the current page and extras.
        if (intent == null)
            return;

        startUrl = intent.getStringExtra("sd524943");
        matchUrl = intent.getStringExtra("sd5034364536204943");
        title = intent.getStringExtra("sd45324436");
        matchTitle = intent.getStringExtra("sd503436453613324436");

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The flag is set before loadUrl so that this load's history update clears the earlier
        // pages; onNewUrl runs after the load has started.
        clearHistoryPending = true;
        webView.loadUrl(startUrl);

        onNewUrl();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back-key presses are handled, and they are always consumed; every other key returns
        // false without calling super.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackAtRoot();
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStopped runs after the platform's own onStop.
        onStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses may call destroyWebView earlier; the null check turns any later call into a
        // no-op.
        destroyWebView();
    }

    protected final void destroyWebView() {
        if (webView != null) {
            // The activity leaves the static list and onCleanup runs while webView is still
            // usable; JavaScript is then turned off before destroy, and the field is nulled.
            activeActivities.remove(this);
            onCleanup();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Subclass hooks: setupContent from onCreate, onNewUrl after a new intent's load starts,
     * onBackAtRoot before finishing at the history root, onHistoryEmpty when a history update
     * leaves nothing to go back to, onCleanup before the WebView is destroyed, and onStopped from
     * onStop.
     */
    protected abstract void setupContent();

    protected abstract void onNewUrl();

    protected abstract void onBackAtRoot();

    protected abstract void onHistoryEmpty();

    protected abstract void onCleanup();

    protected abstract void onStopped();

}
