/*
 * Adds a hidden, top-aligned View of the system status bar's height to the activity's decor view,
 * but only when the window already has FLAG_TRANSLUCENT_STATUS set. The owning screen reads the
 * public fields and shows and colors the view itself; this class never sets statusBarTintEnabled,
 * so it stays false.
 */
package com.lorleza.wifi.sdk.core;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view behind a translucent status bar, tinted by the screen that owns it.
 */
public class StatusBarTint {

    public boolean statusBarTintEnabled;
    public boolean statusBarAvailable;
    public View statusBarTintView;

    public StatusBarTint(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        statusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (statusBarAvailable) {
            Resources resources = activity.getResources();
            // Looks up the platform's status_bar_height dimen; if it isn't found the id is 0 and
            // the height falls back to 0, so the view takes no space.
            int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int height = resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            // Starts GONE, so nothing is drawn until the owner makes it visible.
            statusBarTintView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView);
        }
    }
}
