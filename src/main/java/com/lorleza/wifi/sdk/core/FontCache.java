/*
 * Keeps one FontCache, created lazily with double-checked locking, and maps each asset path to the
 * Typeface built from it, so each font file is read through SdkManager's context only once.
 * getTypeface is synchronized, so the plain HashMap is only read or written under the instance's
 * lock.
 */
package com.lorleza.wifi.sdk.core;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the SDK's assets, each created once.
 */
public class FontCache {

    /**
     * volatile is what makes the unlocked first null check safe, so no thread can see a half-built
     * instance.
     */
    private static volatile FontCache instance;
    private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static FontCache getInstance() {
        if (instance == null) {
            synchronized (FontCache.class) {
                if (instance == null) {
                    instance = new FontCache();
                }
            }
        }
        return instance;
    }

    private FontCache() {
    }

    /**
     * Returns null for an empty path or a font that can't be loaded.
     */
    public synchronized Typeface getTypeface(String assetPath) {
        Context context = SdkManager.getContext();
        // A missing context, before SdkManager has one, gives null just like an empty path.
        if (TextUtils.isEmpty(assetPath) || context == null) {
            return null;
        }
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                // Only a font that loaded is stored, so a failed path is tried again on each later
                // call.
                typefaces.put(assetPath, typeface);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }
}
