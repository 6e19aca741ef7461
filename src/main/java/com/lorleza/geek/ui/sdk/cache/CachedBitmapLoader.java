package com.lorleza.geek.ui.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.b.a.u;
import com.b.a.y;
import com.lorleza.geek.ui.sdk.BitmapLoader;

import java.io.IOException;

public final class CachedBitmapLoader implements BitmapLoader {

    private u loader;

    public CachedBitmapLoader(Context context) {
        loader = u.a(context);
    }


    @Override
    public Bitmap loadBitmap(String url) {
        y creator = loader.a(url);
        Bitmap bitmap = null;
        try {
            bitmap = creator.b();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
