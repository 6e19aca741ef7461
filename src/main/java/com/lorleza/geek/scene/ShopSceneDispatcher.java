/*
 * Adds no members; callers get SceneDispatcher's static postUpdate unchanged.
 */
package com.lorleza.geek.scene;

public final class ShopSceneDispatcher extends SceneDispatcher {

}
