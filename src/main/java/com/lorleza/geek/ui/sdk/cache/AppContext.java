/*
 * Holds the process-wide scene SDK state (application context, current scene id, image loader) in
 * a lazily created singleton, and starts the SDK. start stores the application context in
 * InitManager, installs a SceneEventRouter as its listener and posts a StartTask on InitManager's
 * first handler. The router then receives numeric codes: every result goes to the caller's
 * callback first, and then the router acts on it. Depending on the code, it registers
 * NotificationController with ListenerRegistry and SceneRegistry, records the scene id, or passes
 * scene data, failures and status changes to the members of those registries.
 */
package com.lorleza.geek.ui.sdk.cache;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lorleza.geek.scene.ErrorCallback;
import com.lorleza.geek.scene.ShopSceneDispatcher;
import com.lorleza.geek.ui.sdk.BitmapLoader;
import com.lorleza.geek.ui.sdk.JsonProgressCallback;
import com.lorleza.geek.ui.sdk.JsonResultCallback;
import com.lorleza.geek.ui.sdk.callback.IndexListener;
import com.lorleza.geek.ui.sdk.callback.ListenerRegistry;
import com.lorleza.geek.ui.sdk.callback.ResponseCallback;
import com.lorleza.geek.ui.sdk.callback.SceneRegistry;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.ui.sdk.util.UiUtils;
import com.lorleza.geek.ui.sdk.view.ServiceWebViewActivity;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.geek.upload.StartTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContext {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	public static volatile AppContext instance = null;
	
	/**
	 * Created on the first 101 result with status 1. NotificationController uses it to fetch icons
	 * missing from BitmapCache; while it is null, cache misses are not loaded.
	 */
	public BitmapLoader sdkConfig;
	public Context context;
	/**
	 * Taken from the first element of a 102 result's data array and cleared on 103. It is passed
	 * to the service web view on 903.
	 */
	public String sceneId;
	
	private AppContext() {}
	
	public static AppContext getInstance() {
		if (instance == null) {
			synchronized (AppContext.class) {
                // Second check inside the lock, so two threads that both pass the first check
                // still create only one instance.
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
		// The application context is stored, so these singletons do not hold a passed Activity.
		this.context = context.getApplicationContext();
		InitManager manager = InitManager.getInstance();
		manager.context = this.context;
		manager.listener = new SceneEventRouter(this, callback);
		manager.appKey = manager.getMetaDataValue();
		Handler handler = manager.getFirstHandler();
		// Without a handler no StartTask runs, and the router receives nothing from this start.
		if (handler != null) {
			handler.post(new StartTask(manager));
		}
	}

	/**
	 * onError handles codes 901, 903 and 904 and ignores the rest. onResult forwards every code to
	 * the callback, then acts on codes 101 to 106.
	 */
	public static final class SceneEventRouter implements ErrorCallback {
		final AppContext appContext;
		final JsonResultCallback callback;

		public SceneEventRouter(final AppContext appContext, final JsonResultCallback callback) {
			this.appContext = appContext;
			this.callback = callback;
		}

		@Override
		public final void onError(final int code, final JSONObject data) {
			switch (code) {
			case 901: {
				if (data != null) {
					// This flag gates NotificationController's onSuccess and Wi-Fi updates. The
					// data is forwarded only when the callback is a JsonProgressCallback.
					NotificationController.getInstance().sceneActive = data.optBoolean(SdkConstants.statusKey);
					if (this.callback != null && this.callback instanceof JsonProgressCallback) {
						((JsonProgressCallback) callback).onProgress(901, data);
					}
				}
				break;
			}
			case 903: {
				// The status bar is collapsed before ServiceWebViewActivity opens with the current
				// scene id and the default page.
				UiUtils.collapseStatusBar(AppContext.getInstance().context);
				UiUtils.startActivityWithExtras(this.appContext.sceneId, SdkConstants.defaultServicePage, null, null, AppContext.getInstance().context, ServiceWebViewActivity.class);
				break;
			}
			case 904: {
				if (this.callback != null && this.callback instanceof JsonProgressCallback) {
					((JsonProgressCallback) callback).onProgress(904, data);
				}
				break;
			}
			}
		}

		@Override
		public final void onResult(final int resultCode, final JSONObject o) {
			// Forwarded before the switch, so the caller sees every code, including those ignored
			// below.
			if (this.callback != null) {
				this.callback.onResult(resultCode, o);
			}
			switch (resultCode) {
			case 101: {
				// With status 1, the controller is registered for index changes (104) and scene
				// results (102 and 103). The loader is created only if it is absent.
				if (o != null && o.optInt(SdkConstants.statusKey) == 1) {
					ShopSceneDispatcher.postUpdate();
					final NotificationController controller = NotificationController.getInstance();
					final ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
					listenerRegistry.removeListener(controller);
					listenerRegistry.listeners.add(controller);
					final SceneRegistry sceneRegistry = SceneRegistry.getInstance();
					sceneRegistry.delListener(controller);
					sceneRegistry.callbacks.add(controller);
					if (AppContext.getInstance().sdkConfig == null) {
						AppContext.getInstance().sdkConfig = new CachedBitmapLoader(this.appContext.context);
					}
				}
				break;
			}
			case 102: {
				if (o != null && o.optInt(SdkConstants.statusKey) == 1) {
					// Only element 0 is used. A null element still reaches every scene callback as
					// null, and sceneId keeps its previous value.
					final JSONArray array = o.optJSONArray(SdkConstants.dataKey);
					if (array != null && array.length() > 0) {
						final JSONObject sceneObject = array.optJSONObject(0);
						if (sceneObject != null) {
							this.appContext.sceneId = sceneObject.optString(SdkConstants.sceneIdKey);
						}
						final SceneRegistry sceneRegistry = SceneRegistry.getInstance();
						// size is read once, so callbacks added during the loop are not called
						// this time.
						for (int size = sceneRegistry.callbacks.size(), i = 0; i < size; ++i) {
							final ResponseCallback responseCallback = sceneRegistry.callbacks.get(i);
							if (responseCallback != null) {
								responseCallback.onSuccess(sceneObject);
							}
						}
					}
					break;
				}
				break;
			}
			case 103: {
				this.appContext.sceneId = null;
				final SceneRegistry sceneRegistry = SceneRegistry.getInstance();
				for (int size = sceneRegistry.callbacks.size(), j = 0; j < size; ++j) {
					final ResponseCallback responseCallback = sceneRegistry.callbacks.get(j);
					if (responseCallback != null) {
						responseCallback.onFailure();
					}
				}
				break;
			}
			case 104: {
				if (o != null) {
					// A missing status becomes 0 through optInt, and
					// NotificationController.onIndexChanged ignores 0.
					final int state = o.optInt(SdkConstants.statusKey);
					final ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
					for (int size = listenerRegistry.listeners.size(), k = 0; k < size; ++k) {
						final IndexListener indexListener = listenerRegistry.listeners.get(k);
						if (indexListener != null) {
							indexListener.onIndexChanged(state);
						}
					}
				}
				break;
			}
			case 105: {
				// Shows the first element of the data array as text in a short toast.
				if (o != null && o.optInt(SdkConstants.statusKey) == 1) {
					final JSONArray array = o.optJSONArray(SdkConstants.dataKey);
					if (array != null && array.length() > 0) {
						final JSONObject shopObject = array.optJSONObject(0);
						if (shopObject != null) {
							Toast.makeText(appContext.context, shopObject.toString(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				break;
			}
			case 106: {
				if (o != null && o.optInt(SdkConstants.statusKey) == 1) {
					// Unlike 105, data here is a single object, not an array. Its url field, or an
					// empty string if it is absent, is shown in the toast.
					final JSONObject shareObject = o.optJSONObject(SdkConstants.dataKey);
					if (shareObject != null) {
						final String url = shareObject.optString("url");
						Toast.makeText(appContext.context, url, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				break;
			}
			}
		}
	}
}
