// Stand-in for the map SDK's initializer: keeps the app context for GeoCoder and announces the SDK ready
// ("permission check ok"); the stand-in has no vendor key service to ask, and no check of the app's own is passed.
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;

public final class SDKInitializer {

    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // Announced once per application, as the SDK checks its key once.
            if (app != appContext) {
                appContext = app;
                appContext.sendBroadcast(new Intent("permission check ok"));
            }
        }
    }

    /** The context given to initialize, or null before it ran. */
    public static Context getContext() {
        return appContext;
    }
}
