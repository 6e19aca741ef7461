/*
 * Keeps up to 50 processed bitmaps in memory, keyed by a normalized URL, and serves them both to
 * Volley's ImageLoader and to loadBitmap callers. On a miss, loadBitmap fetches the raw image
 * through the BitmapLoader in AppContext on a TaskExecutor thread, redraws it with rounded corners
 * and a grey border, stores the result and posts it to the main thread. Because the cache holds
 * the redrawn image, later hits from either path return the rounded version, not the original.
 */
package com.lorleza.geek.app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.lorleza.geek.app.BitmapLoader;
import com.lorleza.geek.app.observer.ImageLoadListener;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.lib.task.TaskExecutor;

import java.util.Random;

/**
 * 功能描述：图片缓存器。单例;双重校验锁同步机制
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static volatile BitmapCache instance;
    /**
     * An LruCache without a sizeOf override counts entries, so the limit of 50 set in the
     * constructor is a number of bitmaps, not bytes.
     */
    private android.support.v4.util.LruCache<String, Bitmap> lruCache;
    /**
     * Random value from 0 to 9999 picked once when the class loads, so keys built by buildCacheKey
     * differ from one process run to the next.
     */
    private static final int cacheSalt;

    static {
        cacheSalt = new Random().nextInt(10000);
    }

    private BitmapCache() {
        lruCache = new android.support.v4.util.LruCache<String, Bitmap>(50);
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

    /**
     * Example: with a salt of 42, the url "img" becomes "img?42_N".
     */
    public static String buildCacheKey(String url) {
        return url + "?" + cacheSalt + "_" + "N";
    }

    /**
     * An empty or null URL returns with no callback. A hit calls the listener at once on the
     * caller's thread; on a miss with no loader set in AppContext the method returns silently,
     * otherwise the work runs in the background and the listener is called later on the main
     * thread.
     */
    public final void loadBitmap(final String url, final ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Bitmap bitmap = getBitmap(url);
        if (bitmap != null) {
            listener.onLoaded(bitmap);
        } else {
            final BitmapLoader loader = AppContext.getInstance().appConfig;
            if (loader != null) {
                // Constant false, so only the rounded-rectangle branch below runs.
                final boolean isCircled = false; // 图片形状切换开关：true--圆;false--圆角矩形
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap newBitmap = null;

                            // Blocking load on the worker thread; a null result ends the task with
                            // nothing cached and no callback.
                            Bitmap rawBitmap = loader.loadBitmap(url);
                            if (rawBitmap != null) {
                                if (isCircled) {
                                    Bitmap cropedBitmap2 = rawBitmap;
                                    if (cropedBitmap2 != null) {
                                        int w2 = cropedBitmap2.getWidth();
                                        int h2 = cropedBitmap2.getHeight();
                                        int side2 = w2 <= h2 ? w2 : h2; // 裁切后所取的正方形area的边长
                                        int radius2 = side2 / 2; // 裁切后所取的圆的半径RADIUS
                                        int right2 = w2; // 裁切后所取正方形区域中的X或Y最大值

                                        newBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_4444);

                                        Canvas cnv = new Canvas(newBitmap);

                                        int color = 0xFFCFCFCF;
                                        Paint paint = new Paint();
                                        Rect rect = new Rect(0, 0, right2, right2);
                                        RectF rectF = new RectF(rect);
                                        paint.setAntiAlias(true);
                                        cnv.drawARGB(0, 0, 0, 0);
                                        paint.setStyle(Paint.Style.FILL);
                                        cnv.drawRoundRect(rectF, radius2, radius2, paint);
                                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                        cnv.drawBitmap(rawBitmap, rect, rect, paint);
                                        paint.setColor(color);
                                        paint.setStyle(Paint.Style.STROKE);
                                        paint.setStrokeWidth(DeviceInfo
                                                .dip2px(AppContext.getInstance().context, 0));
                                        cnv.drawRoundRect(rectF, radius2, radius2, paint);
                                    }
                                } else {
                                    Bitmap cropedBitmap = rawBitmap;
                                    if (cropedBitmap != null) {
                                        // The output keeps the source's size: for a 200 by 100
                                        // source the rounded rect and both draw rects are
                                        // 0,0,200,100, so nothing is scaled or cropped.
                                        int width = cropedBitmap.getWidth();
                                        int height = cropedBitmap.getHeight();
                                        // 图片形状为圆角，设定其半径
                                        int radius = DeviceInfo.dip2px(AppContext.getInstance().context, 5f); // 圆角半径
                                        // 裁切后所取画面宽度
                                        int right = width;
                                        // 裁切后所取区域的下边界
                                        int bottom = height;
                                        // 图片边界为灰色线的边框，设定其颜色
                                        String tmpColorHex = "#DBDBDB";
                                        // ARGB_4444 keeps an alpha channel, which the transparent
                                        // corners need, at half the memory of ARGB_8888.
                                        newBitmap = Bitmap.createBitmap(width, height,
                                                Bitmap.Config.ARGB_4444);
                                        // 产生一个同样大小的画布
                                        Canvas canvas = new Canvas(newBitmap);
                                        int color = Color.parseColor(tmpColorHex);
                                        Paint paint = new Paint();
                                        // The rounded area covers the whole source, width by
                                        // height.
                                        Rect rect = new Rect(0, 0, right, bottom);
                                        RectF rectF = new RectF(rect);
                                        // 去锯齿
                                        paint.setAntiAlias(true);
                                        // Clears the new canvas to fully transparent before the
                                        // mask is drawn.
                                        canvas.drawARGB(0, 0, 0, 0);
                                        paint.setStyle(Paint.Style.FILL);
                                        // Fills the rounded shape as a mask; with SRC_IN set next,
                                        // the bitmap drawn after it keeps only the pixels inside
                                        // this shape, leaving the corners transparent.
                                        canvas.drawRoundRect(rectF, radius, radius, paint);
                                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                        canvas.drawBitmap(rawBitmap, rect, rect, paint); // 绘制图像
                                        // The same paint is still in SRC_IN mode, so the 2dp grey
                                        // stroke that follows only shows where the image already
                                        // has pixels along the rounded edge.
                                        paint.setColor(color);
                                        paint.setStyle(Paint.Style.STROKE); // 绘制边框
                                        paint.setStrokeWidth(DeviceInfo.dip2px(
                                                AppContext.getInstance().context, 2f));
                                        canvas.drawRoundRect(rectF, radius, radius, paint);
                                    }
                                }
                                // Cached under the URL passed in, which putBitmap normalizes, so a
                                // later getBitmap with the same URL is a hit.
                                BitmapCache.this.putBitmap(url, newBitmap);
                                if (newBitmap != null) {
                                    final Bitmap result = newBitmap;
                                    // Handler on the main looper so the listener can touch views;
                                    // the callback is skipped if the listener is null.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onLoaded(result);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in loading or drawing is printed, and the listener is
                            // not called for this request.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public final Bitmap getBitmap(String url) {
        url = normalizeUrl(url);
        if (url == null) {
            return null;
        }
        return lruCache.get(url);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        url = normalizeUrl(url);
        lruCache.put(url, bitmap);
    }

    /**
     * 截取从 http:// 开始的部分作为缓存键
     */
    private static String normalizeUrl(String url) {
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
}
