/*
 * Starts the SDK's web view activities with URL and title extras, converts dp to pixels, and
 * collapses the status bar through reflection, using names held in SdkConstants.
 */
package com.lorleza.geek.ui.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorleza.geek.ui.sdk.cache.AppContext;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.ui.sdk.view.GeekMainUIWebViewWebActivity;
import com.lorleza.geek.ui.sdk.view.ServiceWebViewActivity;
import com.lorleza.lib.util.ServerUrl;

import java.lang.reflect.Method;

public final class UiUtils {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.5, then 15; 3dp at density 2.625 gives 8.375, then 8.
        return (int) (dp * scale + 0.5f);
    }

    public static void startServiceWebView(String sceneUrl, String serviceUrl, String sceneTitle, String serviceTitle) {
        UiUtils.startActivityWithExtras(sceneUrl, serviceUrl, sceneTitle, serviceTitle, AppContext.getInstance().context, ServiceWebViewActivity.class);
    }

    public static void startMainWebView(String url, String title) {
        // The main page fills both the scene and service slots with the same URL and title.
        UiUtils.startActivityWithExtras(url, url, title, title, AppContext.getInstance().context, GeekMainUIWebViewWebActivity.class);
    }

    public static void startActivityWithExtras(String param1, String param2, String param3, String param4, Context context, Class<?> clasz) {
        if (context != null) {
            Intent i = new Intent(context, clasz);
            // Both URL extras go through ServerUrl.resolve, while the two titles are stored as
            // given; with a null context, nothing is launched.
            i.putExtra("sd5034364536204943", ServerUrl.resolve(param1));
            i.putExtra("sd524943", ServerUrl.resolve(param2));
            i.putExtra("sd503436453613324436", param3);
            i.putExtra("sd45324436", param4);
            if (!(context instanceof Activity)) {
                // Android throws when an activity is started from a non-Activity context without
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        }
    }


    public static void collapseStatusBar(Context context) {
        if (context != null) {
            // Any reflection failure, such as a missing class or method, is printed and swallowed,
            // so the call then has no effect.
            try {
                Object statusBarService = context.getSystemService(SdkConstants.lookupKey06);
                Class<?> statusbarManager = Class.forName(SdkConstants.lookupKey07);
                if (statusBarService != null) {
                    Method collapse;
                    // the method name differs up to API 16
                    if (Build.VERSION.SDK_INT <= 16) {
                        collapse = statusbarManager.getMethod(SdkConstants.lookupKey08);
                    } else {
                        collapse = statusbarManager.getMethod(SdkConstants.lookupKey09);
                    }
                    collapse.setAccessible(true);
                    collapse.invoke(statusBarService);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
