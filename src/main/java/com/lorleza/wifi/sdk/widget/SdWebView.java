/*
 * A WebView preset for the SDK: each constructor runs configureWebView, which enables JavaScript,
 * DOM storage and an app cache, and installs clients for navigation, downloads and cache quota.
 * In-page link navigation and the page's JavaScript bridge both pass URLs to AzdActivity.start
 * instead of loading them here. loadUrl skips a repeat of the last URL it loaded, and an optional
 * OutsideTouchListener sees each touch before the WebView and can consume it.
 */
package com.lorleza.wifi.sdk.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.activity.AzdActivity;
import com.lorleza.wifi.sdk.util.Logger;

public class SdWebView extends WebView {
	/**
	 * Last URL passed to loadUrl; only loadUrl updates it, so in-page navigation does not change
	 * it.
	 */
	private String currentUrl;
	private OutsideTouchListener outsideTouchListener;

	public interface OutsideTouchListener {
		boolean onOutsideTouch(MotionEvent event);
	}

	public void setOutsideOnTouchListener(OutsideTouchListener listener) {
		this.outsideTouchListener = listener;
	}
	private Context context;


	/**
	 * Example: loadUrl("a") loads, a second loadUrl("a") is ignored, and loadUrl("b") loads.
	 */
	@Override
	public void loadUrl(String url) {
		boolean shouldLoad;
		if (null == this.currentUrl) {
			shouldLoad = true;
		} else if (this.currentUrl.equals(url)) {
			shouldLoad = false;
		} else {
			shouldLoad = true;
		}

		if (shouldLoad) {
			this.currentUrl = url;
            super.loadUrl(currentUrl);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true from the listener consumes the event before the WebView scrolls or
		// clicks; TapDetector always returns false, so the page still gets it.
		if (outsideTouchListener != null) {
			boolean outside = outsideTouchListener.onOutsideTouch(event);
			if (outside) {
				return true;
			}
		}

		return super.onTouchEvent(event);
	}

	private void configureWebView(final Context context) {
		this.context = context;
		
		WebSettings settings = getSettings();
		this.setBackgroundColor(Color.TRANSPARENT);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Software rendering is needed for the transparent background set above.
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			settings.setDisplayZoomControls(false);
		}
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an HTTPS page load some HTTP content.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setDomStorageEnabled(true);
		// Sets an 8 MB cache kept in the app's private "cache" directory.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setAppCachePath(context.getDir("cache", 0).getPath());
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows goes to AzdActivity.start, and returning true stops
                // this view from loading it itself.
                AzdActivity.start(context, url);
				if (ConfigFlags.enabled) {
					Logger.logWarn("SdWebView.shouldOverrideUrlLoading()  #  URL:" + url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the requested size; a 9 MB request gets an 18 MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}

		});

		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url,
			                            String userAgent, String contentDisposition, String mimetype,
			                            long contentLength) {
				// Downloads go to whatever app handles ACTION_VIEW for the URL; NEW_TASK lets a
				// non-Activity context start it, and with no handler the download is dropped.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (ConfigFlags.enabled) {
						Logger.logWarn("SdWebView.onDownloadStart()  #  no activity for URL:" + url);
					}
				}
			}
		});

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false lets every event continue to onTouchEvent and the outside
				// listener.
				return false;
			}
		});
		// Below API 17 every public method of the bridge, getClass() too, is open to the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The bridge is exposed to page scripts under the name JavaScriptInterface.
			addJavascriptInterface(new JsBridge(context), "JavaScriptInterface");
		}
	}

	public SdWebView(Context context) {
		super(context);
		configureWebView(context);

	}

	public SdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureWebView(context);
	}

	public SdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureWebView(context);
	}




}
