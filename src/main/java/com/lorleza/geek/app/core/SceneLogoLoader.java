/*
 * Loads a scene logo synchronously through Picasso, resized and center-cropped to a square whose
 * side comes from a dimension resource.
 */
package com.lorleza.geek.app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.lorleza.geek.app.BitmapLoader;
import com.lorleza.geek.app.R;
import com.lorleza.lib.util.ServerUrl;

import java.io.IOException;

/**
 * 使用图片加载库同步加载场景Logo.
 *
 */
public final class SceneLogoLoader implements BitmapLoader {
	private Picasso requestManager;

	public SceneLogoLoader(Context context) {
		this.requestManager = Picasso.with(context);
	}

	@Override
	public final Bitmap loadBitmap(String url) {
		// Uses the AppContext context, not the one passed to the constructor.
		Resources resources = AppContext.getInstance().context.getResources();
		int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.width_height_scene_logo);
		Bitmap b = null;
		RequestCreator r = this.requestManager
				.load(ServerUrl.resolve(url))
				.resize(dimensionPixelSize, dimensionPixelSize);
		r.centerCrop();

		try {
			// get() blocks, and Picasso refuses it on the main thread; an IOException yields null.
			b = r.get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
}
