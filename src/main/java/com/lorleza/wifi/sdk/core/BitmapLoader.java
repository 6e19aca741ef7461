/*
 * Shows images in ImageView objects through Volley's ImageLoader, and acts itself as that loader's
 * image cache: an in-memory LruCache keyed by a normalized url. loadImage tags the view with its
 * url, serves a cached bitmap at once, and otherwise shows a default resource while the network
 * request runs. getBitmap and putBitmap both pass every key through buildUrl, so reads and writes
 * agree.
 */
package com.lorleza.wifi.sdk.core;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.lorleza.wifi.sdk.network.ImageHelper;
import com.lorleza.wifi.sdk.util.RequestHelper;

import java.util.Random;

/**
 * 图片异步加载器 <br/>
 * <br/>
 * 封装了图片缓存和异步加载逻辑
 */
public class BitmapLoader implements ImageLoader.ImageCache {

    /**
     * Chosen once per process, in the range 0 to 9999.
     */
    private static final int cacheSalt = new Random().nextInt(10 * 1000);// 随机后缀，附加在Url后面
    private static volatile BitmapLoader instance;

    /**
     * Counts entries, not bytes, because sizeOf is not overridden, so at most 50 bitmaps stay
     * cached and the least recently used goes first.
     */
    private android.support.v4.util.LruCache<String, Bitmap> memoryCache = new android.support.v4.util.LruCache<String, Bitmap>(50);

    /**
     * With salt 42, "a.png" becomes "a.png?42"; the salt stays fixed until the process restarts.
     */
    public static String appendSalt(String url) {
        return url + "?" + cacheSalt;
    }

    /**
     * 单例模式
     *
     * @return Bitmap加载器单例对象
     */
    public synchronized static BitmapLoader getInstance() {
        if (null == instance) {
            synchronized (BitmapLoader.class) {
                if (null == instance) {
                    instance = new BitmapLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private BitmapLoader() {
    }

    /**
     * 加载图片 <br/>
     * <br/>
     * 如果缓存中存在图片，则直接设置缓存的图片<br/>
     * 如果不存在，则使用默认图代替，并且再开始网络加载图片
     *
     * @param url        图片url
     * @param imageView  要加载的ImageView
     * @param maxWidth   最大宽度
     * @param maxHeight  最大高度
     * @param defaultRes 默认图资源ID
     */
    public final void loadImage(String url, ImageView imageView, int maxWidth, int maxHeight,
            int defaultRes) {

        if (null != imageView) {
            imageView.setTag(url);
        }

        Bitmap cachedBitmap = getBitmap(url);// 查看缓存里面是否已经存在，如果存在，直接设置
        if (null != cachedBitmap) {
            if (url.equals(imageView.getTag())) {
                imageView.setImageBitmap(cachedBitmap);
            }
        } else {
            imageView.setImageResource(defaultRes);
            new ImageHelper();
            if (null != url && null != imageView) {
                // Each miss builds a new ImageLoader on the shared request queue with this object
                // as its cache, so the loader's own lookups and stores go through getBitmap and
                // putBitmap.
                new ImageLoader(RequestHelper.getRequestQueue(), this).get(url,
                        new ImageHelper.ImageResponseListener(imageView, defaultRes), maxWidth, maxHeight,
                        ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    @Override
    public final Bitmap getBitmap(String url) {
        String correctedUrl = buildUrl(url);
        return memoryCache.get(correctedUrl);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        String correctedUrl = buildUrl(url);
        memoryCache.put(correctedUrl, bitmap);
    }

    /**
     * 构建完整url
     *
     * @param url 原始url
     * @return 规范的完整url
     */
    private static String buildUrl(String url) {
        String correctedUrl;

        if (TextUtils.isEmpty(url))
            correctedUrl = null;
        else {
            int httpIndex = url.indexOf("http://");
            if (httpIndex == -1) {
                StringBuilder builder = new StringBuilder();
                builder.append("http://").append(url);
                correctedUrl = builder.toString();
            } else {
                correctedUrl = url.substring(httpIndex);
            }
        }
        return correctedUrl;
    }
}
