package com.lorleza.geek.ui.sdk;

import android.graphics.Bitmap;

public interface BitmapLoader {
    /**
     * load bitmap from url
     */
    Bitmap loadBitmap(String url);
}
