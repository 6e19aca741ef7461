package com.lorleza.geek.ui.sdk.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the callbacks that receive the scene results (102) and their end (103).
 */
public class SceneRegistry {

	public List<ResponseCallback> callbacks = new ArrayList<ResponseCallback>();

	private static volatile SceneRegistry instance = null;
	private SceneRegistry(){};
	public static SceneRegistry getInstance(){
		if (instance == null) {
			synchronized (SceneRegistry.class){
				if (instance == null) {
					instance = new SceneRegistry();
				}
			}
		}
		return instance;
	}

	// removes the first callback of the same class
	public final void delListener(ResponseCallback callback) {
		for (int i = 0; i < callbacks.size(); i++) {
			ResponseCallback current = callbacks.get(i);
			if (current.getClass().getName().equals(callback.getClass().getName())) {
				callbacks.remove(current);
				break;
			}
		}
	}
}
