/*
 * Loads bitmaps synchronously through Picasso, resolving each URL with ServerUrl first and
 * returning null when the load fails with an IOException.
 */
package com.lorleza.geek.ui.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.lorleza.geek.ui.sdk.BitmapLoader;
import com.lorleza.lib.util.ServerUrl;

import java.io.IOException;

public final class CachedBitmapLoader implements BitmapLoader {

    private Picasso loader;

    public CachedBitmapLoader(Context context) {
        // Picasso.with hands back one shared instance per process, so every loader shares the same
        // image cache.
        loader = Picasso.with(context);
    }


    @Override
    public Bitmap loadBitmap(String url) {
        RequestCreator creator = loader.load(ServerUrl.resolve(url));
        Bitmap bitmap = null;
        try {
            // get() blocks until the image arrives and Picasso rejects it on the main thread, so
            // callers need a worker thread.
            bitmap = creator.get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
