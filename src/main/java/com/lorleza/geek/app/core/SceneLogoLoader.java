package com.lorleza.geek.app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.b.a.u;
import com.b.a.x;
import com.b.a.y;
import com.lorleza.geek.app.BitmapLoader;
import com.lorleza.geek.app.R;

import java.io.IOException;

/**
 * 使用图片加载库同步加载场景Logo.
 *
 */
public final class SceneLogoLoader implements BitmapLoader {
	private u requestManager;

	public SceneLogoLoader(Context context) {
		this.requestManager = u.a(context);
	}

	@Override
	public final Bitmap loadBitmap(String url) {
		Resources resources = AppContext.getInstance().context.getResources();
		// Square target: this pixel size is used for both width and height.
		int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.width_height_scene_logo);
		Bitmap b = null;
		y r = this.requestManager
				.a(url)
				.b(dimensionPixelSize, dimensionPixelSize);
		x.a_2 data = r.a;
		if (data.g) {
			throw new IllegalStateException("Center crop can not be used after calling centerInside");
		}
		data.f = true;

		try {
			b = r.b();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
}
