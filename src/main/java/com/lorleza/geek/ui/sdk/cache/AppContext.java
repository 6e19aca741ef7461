package com.lorleza.geek.ui.sdk.cache;

import android.content.Context;
import android.os.Handler;

import com.lorleza.geek.ui.sdk.BitmapLoader;
import com.lorleza.geek.ui.sdk.JsonResultCallback;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.geek.upload.StartTask;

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

	/**
	 * Starts the scene SDK: its context, the listener that routes its results (to callback first)
	 * and the app key from the manifest meta-data, then the config request on its first thread.
	 */
	public void start(Context context, JsonResultCallback callback) {
		this.context = context.getApplicationContext();
		InitManager manager = InitManager.getInstance();
		manager.context = this.context;
		manager.listener = new AppContext$1(this, callback);
		manager.appKey = manager.getMetaDataValue();
		Handler handler = manager.getFirstHandler();
		if (handler != null) {
			handler.post(new StartTask(manager));
		}
	}
}
