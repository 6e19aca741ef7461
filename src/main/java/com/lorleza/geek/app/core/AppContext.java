/*
 * Lazily created singleton holding the app Context and a BitmapLoader in public fields, which
 * start null and must be set before BitmapCache or AssetJsonLoader read them.
 */
package com.lorleza.geek.app.core;

import android.content.Context;

import com.lorleza.geek.app.BitmapLoader;
import com.lorleza.geek.app.observer.LocationReceiver;

/**
 * 功能描述：应用运行时基本参数，单例。双重校验锁同步机制
 */
public class AppContext {

    private static volatile AppContext instance = null;

    public BitmapLoader appConfig;
    public Context context;
    private LocationReceiver locationHelper;

    private AppContext() {
        locationHelper = new LocationReceiver();
    }

    /**
     * Double-checked locking on the class; volatile makes the built instance visible to other
     * threads.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }
}
