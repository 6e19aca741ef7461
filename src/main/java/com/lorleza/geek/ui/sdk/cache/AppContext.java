package com.lorleza.geek.ui.sdk.cache;

import android.content.Context;

import com.lorleza.geek.ui.sdk.BitmapLoader;

/**
 * Process-wide holder for the app context, bitmap loader and current scene id, all set by callers.
 */
public class AppContext {
	public static volatile AppContext instance = null;
	
	public BitmapLoader sdkConfig;
	public Context context;
	public String sceneId;
	
	private AppContext() {}
	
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
