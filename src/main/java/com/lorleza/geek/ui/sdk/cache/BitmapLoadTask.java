/*
 * Loads one bitmap, redraws it with rounded corners and a thin grey border, stores the result in
 * BitmapCache under the same url, and hands it to the callback on the main thread. run does the
 * load, the drawing, the cache write and the post in that order. A null load or any exception ends
 * the task with no callback.
 */
package com.lorleza.geek.ui.sdk.cache;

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

import com.lorleza.geek.ui.sdk.BitmapLoader;
import com.lorleza.geek.ui.sdk.callback.BitmapCallback;
import com.lorleza.geek.ui.sdk.util.UiUtils;

final class BitmapLoadTask implements Runnable {

    final BitmapCache cache;

    final BitmapLoader loader;

    final String url;

    final boolean rounded;

    final BitmapCallback callback;

    BitmapLoadTask(final BitmapCache cache, final BitmapLoader loader,
                   final String url, final BitmapCallback callback) {
        this.cache = cache;
        this.loader = loader;
        this.url = url;
        // rounding into a circle is always off here.
        this.rounded = false;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // The load runs synchronously on whatever thread executes run; only the callback is
            // moved to the main thread.
            final Bitmap source = loader.loadBitmap(url);
            if (source == null) { // loading failed
                return;
            }
            final Bitmap bitmap;
            if (rounded) {
                if (source != null) {

                    int widthk = source.getWidth();
                    int heightk = source.getHeight();
                    // The radius is half the shorter side: for 100x60 it is 30, so the corners
                    // meet and the image becomes a pill or a circle.
                    int radius = (widthk > heightk ? heightk : widthk) / 2;
                    bitmap = Bitmap.createBitmap(widthk, heightk, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, widthk, heightk);
                    final RectF rectF = new RectF(rect);

                    paint.setAntiAlias(true);
                    // Clears the new bitmap to fully transparent, so only the round rect drawn
                    // next is opaque.
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(rectF, radius, radius, paint);

                    // SRC_IN keeps source pixels only where the canvas is already opaque, so the
                    // filled round rect acts as a mask and the corners outside it stay
                    // transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(source, rect, rect, paint);

                    paint.setColor(0xFFCFCFCF);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(UiUtils.dpToPx(AppContext.getInstance().context, 0.0F));
                    canvas.drawRoundRect(rectF, radius, radius, paint);
                } else {
                    bitmap = null;
                }
            } else {
                if (source != null) {

                    int widthk = source.getWidth();
                    int heightk = source.getHeight();
                    float dpWidth = 5.0F;
                    // The corner radius is a fixed 5 dp converted to pixels, whatever the image
                    // size, unlike the half-side radius of the other branch.
                    int mind = UiUtils.dpToPx(AppContext.getInstance().context, dpWidth);
                    // ARGB_4444 keeps the alpha channel the transparent corners need, at two bytes
                    // per pixel.
                    bitmap = Bitmap.createBitmap(widthk, heightk, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    int color = Color.parseColor("#DBDBDB");
                    final int strokeWidth = UiUtils.dpToPx(AppContext.getInstance().context, 2.0F);
                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, widthk, heightk);
                    final RectF rectF = new RectF(rect);

                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(rectF, mind, mind, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(source, rect, rect, paint);

                    // The border uses the same rect and radius as the mask, so the 2 dp stroke is
                    // centred on the image edge; the half that falls outside the bitmap is
                    // clipped.
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    canvas.drawRoundRect(rectF, mind, mind, paint);

                } else {
                    bitmap = null;
                }
            }
            cache.putBitmap(url, bitmap);
            if (bitmap != null) { // callback if succeeded
                final Bitmap result = bitmap;
                // Posting to a Handler on the main looper delivers the result on the UI thread;
                // callback is checked for null there, at delivery time.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (callback != null) {
                            callback.onBitmapLoaded(result);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions from loading, drawing or caching are only printed, so on failure the
            // caller receives no callback at all.
            e.printStackTrace();
        }
    }

}
