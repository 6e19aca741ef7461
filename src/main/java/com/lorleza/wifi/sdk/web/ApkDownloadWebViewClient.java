/*
 * Intercepts WebView navigation so that a URL ending in ".apk" is handed to the system as an
 * ACTION_VIEW intent instead of being loaded in the page. Any other URL is loaded into the same
 * WebView.
 */
package com.lorleza.wifi.sdk.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ApkDownloadWebViewClient extends WebViewClient {
  private Context context;

  public ApkDownloadWebViewClient(Context context) {
    this.context = context;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // The match is case-sensitive and on the whole URL, so ".APK" or a query string after ".apk"
    // takes the WebView branch. Returning true tells the WebView not to load the URL itself.
    if ((context != null) && (url != null) && (url.endsWith(".apk"))) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);

      return true;
    } else {
      view.loadUrl(url);
      return false;
    }
  }
}
