/*
 * Callback that BitmapCache hands a loaded bitmap to.
 */
package com.lorleza.geek.app.observer;

import android.graphics.Bitmap;

/**
 * 功能描述：异步线程图片加载时的回调接口
 */
public interface ImageLoadListener {
    void onLoaded(Bitmap bitmap);
}
