/*
 * Contract for turning an image URL string into a Bitmap.
 */
package com.lorleza.geek.app;

import android.graphics.Bitmap;

public interface BitmapLoader {
    public Bitmap loadBitmap(String imageUrl);
}
