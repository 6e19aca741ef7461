/*
 * Shows the SDK's info layout as a dialog and restyles it from ThemeConfig once the content view
 * exists. Title background and text color, both button text colors, and the title's left icon are
 * each overridden only when their ThemeConfig value is set; otherwise the layout's own styling
 * stays.
 */
package com.lorleza.wifi.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.wifi.sdk.R;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.ThemeConfig;

public final class InfoDialog extends Dialog {
    public InfoDialog(Context context, int themeId) {
        super(context, themeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorleza_sdk_dialog_info);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // A value of 0 means no color was configured; the cast requires the layout's title
        // background to be a GradientDrawable.
        if (ThemeConfig.getInstance().titleBackgroundColor != 0) {
            GradientDrawable drawable = (GradientDrawable) tv_title.getBackground();
            drawable.setColor(ThemeConfig.getInstance().titleBackgroundColor);
        }

        if (ThemeConfig.getInstance().titleTextColor != 0) {
            tv_title.setTextColor(ThemeConfig.getInstance().titleTextColor);
        }

        if (ThemeConfig.getInstance().colorStates != null) {
            Button btn_positive = (Button) findViewById(R.id.btn_positive);
            btn_positive.setTextColor(ThemeConfig.getInstance().colorStates);
            Button btn_negative = (Button) findViewById(R.id.btn_negative);
            btn_negative.setTextColor(ThemeConfig.getInstance().colorStates);
        }

        // -1 removes every title icon, 0 keeps the layout's icon, and any other value is loaded as
        // a drawable resource.
        if (ThemeConfig.getInstance().titleIconResId == -1) {
            tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (ThemeConfig.getInstance().titleIconResId != 0) {
            SdkManager.getInstance();
            // The icon comes from the SDK's stored context, not the dialog's; if that context is
            // null the title keeps its current icon.
            Context context = SdkManager.getContext();
            if (context != null) {
                tv_title.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(ThemeConfig.getInstance().titleIconResId), null, null, null);
            }
        }
    }

}
