/*
 * Sets up the app's shared state at startup: init keeps the application context in this singleton,
 * fills AppContext's context only when it is still unset, then calls DbHelper.getInstance.
 */
package com.lorleza.geek.app.core;

import android.content.Context;

import com.lorleza.geek.app.db.DbHelper;

/**
 * Holds the application context for the app's components and opens the app database.
 */
public final class ComponentInitializer {

    private static volatile ComponentInitializer instance = null;

    public Context context;

    private ComponentInitializer(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field means only the first call's context is used and
     * later arguments are ignored. The application context is kept rather than the caller's, so no
     * activity is held.
     */
    public static ComponentInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (ComponentInitializer.class) {
                if (instance == null) {
                    instance = new ComponentInitializer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
        if (AppContext.getInstance().context == null) {
            AppContext.getInstance().context = context.getApplicationContext();
        }
        DbHelper.getInstance();
    }
}
