/*
 * Keeps up to 50 decoded bitmaps in memory as a single process-wide Volley image cache. Both
 * getBitmap and putBitmap pass the key through trimToHttpUrl, so a key with text before its URL
 * and the bare URL share one entry. appendCacheKey builds URLs whose query part changes each time
 * the class is loaded.
 */
package com.lorleza.geek.ui.sdk.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.Random;

public class BitmapCache implements ImageLoader.ImageCache {

    private static volatile BitmapCache instance;

    private static final int sessionSalt = new Random().nextInt(10000);

    private LruCache<String, Bitmap> lruCache;

    private BitmapCache() {
        // LruCache counts each entry as 1 by default, so the limit is 50 bitmaps whatever their
        // size.
        lruCache = new LruCache<String, Bitmap>(50);
    }

    public static synchronized BitmapCache getInstance() {

        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }

        return instance;

    }

    @Override
    public final Bitmap getBitmap(String url) {
        url = trimToHttpUrl(url);
        return url != null ? lruCache.get(url) : null;
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        url = trimToHttpUrl(url);
        lruCache.put(url, bitmap);
    }

    private static String trimToHttpUrl(String url) {
        if (url != null) {
            int index = url.indexOf("http://");
            if (index != -1) {
                url = url.substring(index);
            }
        } else {
            url = null;
        }
        return url;
    }

    public static String appendCacheKey(String url) {
        return url + "?" + sessionSalt + "_" + "N";
    }

}
