package com.lorleza.geek.callback;

/**
 * Four lifecycle stages, with listeners held by LifecycleDispatcher.
 */
public interface LifecycleListener {

	void onCreate();

	void onResume();

	void onPause();

	void onDestroy();
}
