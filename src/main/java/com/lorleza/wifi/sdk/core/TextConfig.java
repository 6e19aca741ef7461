/*
 * Holds the SDK's display strings as a lazily built singleton. The constructor takes the context
 * from SdkManager and reads each string through PrefsUtil. When a stored value is null, it falls
 * back to the bundled string resource. The integer resId comes from PrefsUtil alone, with no
 * resource default. Every value is read once, so an existing instance never sees later preference
 * changes.
 */
package com.lorleza.wifi.sdk.core;

import android.content.Context;
import android.content.res.Resources;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.util.PrefsUtil;

public class TextConfig {
    private static volatile TextConfig instance;
    private Context context;
    private Resources resources;
    public String sdkName;
    public String closeDescription1;
    public String closeDescription2;
    public String wifiListFreeLabel;
    public String wifiListOtherLabel;
    public int resId;

    private TextConfig() {
        // SdkManager must already hold a context; the resource fallbacks below read from the
        // Resources taken here.
        context = SdkManager.getInstance().getContext();
        if (context != null) {
            resources = context.getResources();
        }

        // A null result means nothing is stored, so the resource default is used. An empty stored
        // string is kept as it is and does not trigger the fallback.
        sdkName = PrefsUtil.getString(context, "");
        if (sdkName == null) {
            sdkName = resources.getString(ResourceIds.Strings.lorleza_sdk_name);
        }

        wifiListFreeLabel = PrefsUtil.getString(context, "");
        if (wifiListFreeLabel == null) {
            wifiListFreeLabel = resources.getString(ResourceIds.Strings.lorleza_sdk_label_wifi_list_free);
        }

        wifiListOtherLabel = PrefsUtil.getString(context, "");
        if (wifiListOtherLabel == null) {
            wifiListOtherLabel = resources.getString(ResourceIds.Strings.lorleza_sdk_label_wifi_list_other);
        }

        closeDescription1 = PrefsUtil.getString(context, "");
        if (closeDescription1 == null) {
            closeDescription1 = resources.getString(ResourceIds.Strings.lorleza_sdk_wifi_desc1_when_close);
        }

        closeDescription2 = PrefsUtil.getString(context, "");
        if (closeDescription2 == null) {
            closeDescription2 = resources.getString(ResourceIds.Strings.lorleza_sdk_wifi_desc2_when_close);
        }

        // Whatever PrefsUtil.getInt returns is used directly; unlike the strings, there is no
        // resource fallback.
        resId = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");
    }

    /**
     * Double-checked creation under the class lock. The instance is only assigned here, so the
     * first call fixes every value for as long as it lives.
     */
    public static synchronized TextConfig getInstance() {
        if (instance == null) {
            synchronized (TextConfig.class) {
                if (instance == null) {
                    instance = new TextConfig();
                }
            }
        }
        return instance;
    }
}
