// Stand-in for the map SDK's BitmapDescriptor: a marker/location icon, a Bitmap or a drawable resource drawn to one on first use.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.resId = 0;
        this.bitmap = bitmap;
    }

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** The icon's bitmap; a resource is resolved with the map view's resources. */
    Bitmap getBitmap(Resources resources) {
        if (bitmap == null && resId != 0) {
            Drawable drawable = resources.getDrawable(resId, null);
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
