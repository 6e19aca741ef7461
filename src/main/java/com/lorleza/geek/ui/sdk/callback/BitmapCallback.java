/*
 * Receives a bitmap once a load delivers one.
 */
package com.lorleza.geek.ui.sdk.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {

 	public void onBitmapLoaded(Bitmap bitmap);

}
