/*
 * Callback for a loaded JSON config and for refresh requests; the clear hooks default to doing
 * nothing.
 */
package com.lorleza.geek.app.observer;

import org.json.JSONObject;

public interface ConfigListener {
    void onConfigLoaded(JSONObject object);

    void refresh();

    default void onPoiCleared() {
    }

    default void onSceneCleared() {
    }
}
