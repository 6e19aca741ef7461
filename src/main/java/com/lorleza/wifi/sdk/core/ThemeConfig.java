/*
 * Holds theme resource ids and colour state lists for the SDK's screens as a lazily built
 * singleton. The constructor reads twenty-one integers, resIdA to resIdU, through
 * PrefsUtil.getInt. It then resolves two more stored ids into ColorStateLists using the context's
 * Resources. The styling fields from titleBarColor on are not touched by the constructor, so they
 * hold 0 until a caller assigns them on the shared instance. Everything the constructor loads is
 * read once, on the first getInstance call.
 */
package com.lorleza.wifi.sdk.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.lorleza.wifi.sdk.util.PrefsUtil;

public class ThemeConfig {
    private static volatile ThemeConfig instance;
    private Context context;
    private Resources resources;

    /**
     * Raw integers from PrefsUtil, stored without checking that they name an existing resource.
     */
    public int resIdA;
    public int resIdB;
    public int resIdC;
    public int resIdD;
    public int resIdE;
    public int resIdF;
    public int resIdG;
    public int resIdH;
    public int resIdI;
    public int resIdJ;
    public int resIdK;
    public int resIdL;
    public int resIdM;
    public int resIdN;
    public int resIdO;
    public int resIdP;
    public int resIdQ;
    public int resIdR;
    public int resIdS;
    public int resIdT;
    public int resIdU;

    // Screen styling a host may set; 0 (or null) keeps the SDK's own look.
    public int titleBarColor;
    public int themeColor;
    public int titleTextColor;
    public int titleTextSize;
    public int titleBarHeight;
    public int backIconResId;
    public int titleBarMore;
    public int titleBgColor;
    public int titleBackgroundColor;
    public int titleIcon;
    public int titleIconResId;
    public int mainStyleButtonText;
    public int mainSwitchWifion;
    public int mainSwitchWifioff;
    public int mainRefreshBg;
    public int loadingAnimationColor;
    public int signalIconArrayRes;
    public int freeSignalIconArrayRes;
    public int passwordSignalIconArrayRes;
    public int safeIconResId;
    public int connectedIconResId;
    public int checkBoxDrawable;
    public int eyeNormalIcon;
    public int eyeSelectedIcon;

    /**
     * Built from a stored colour resource id. It is null when that id is 0 or no Resources were
     * available.
     */
    public ColorStateList colorStates;
    public ColorStateList fallbackColorStates;

    /**
     * SdkManager must already hold a context; without one, resources stays null and both colour
     * lists end up null.
     */
    private ThemeConfig() {
        context = SdkManager.getInstance().getContext();
        if (context != null) {
            resources = context.getResources();
        }

        // Each field takes exactly what PrefsUtil.getInt returns. Unlike the strings in
        // TextConfig, no default resource is substituted.
        resIdA = PrefsUtil.getInt(context, "");
        resIdB = PrefsUtil.getInt(context, "");
        resIdE = PrefsUtil.getInt(context, "");
        resIdC = PrefsUtil.getInt(context, "");
        resIdD = PrefsUtil.getInt(context, "");
        resIdF = PrefsUtil.getInt(context, "");
        resIdG = PrefsUtil.getInt(context, "");

        resIdH = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdI = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdJ = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdK = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdL = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdM = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdN = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdO = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdP = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdQ = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdR = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdS = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdT = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        resIdU = PrefsUtil.getInt(SdkManager.getInstance().getContext(), "");

        int fallback_text_color_resId, fallback_text_color_resId2;

        // A stored id of 0 means nothing was set, and the code avoids calling getColorStateList
        // with it, since Resources throws NotFoundException for id 0.
        if (resources != null) {
            fallback_text_color_resId = PrefsUtil.getInt(context, "");
            colorStates = fallback_text_color_resId != 0 ? resources.getColorStateList(fallback_text_color_resId) : null;
        } else {
            colorStates = null;
        }

        // The second list follows the same rule, so readers must null-check both colorStates and
        // fallbackColorStates.
        if (resources != null) {
            fallback_text_color_resId2 = PrefsUtil.getInt(context, "");
            fallbackColorStates = fallback_text_color_resId2 != 0 ? resources.getColorStateList(fallback_text_color_resId2) : null;
        } else {
            fallbackColorStates = null;
        }
    }

    /**
     * Only the first call constructs. Later calls return the same object, so host styling must be
     * assigned on that object to be seen by every reader.
     */
    public static synchronized ThemeConfig getInstance() {
        if (instance == null) {
            synchronized (ThemeConfig.class) {
                if (instance == null) {
                    instance = new ThemeConfig();
                }
            }
        }
        return instance;
    }
}
