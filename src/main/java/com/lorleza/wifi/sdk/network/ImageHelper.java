package com.lorleza.wifi.sdk.network;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.util.Logger;

public final class ImageHelper {

    /**
     * 图片请求监听器，请求成功后响应数据
     */
    public static final class ImageResponseListener implements ImageLoader.ImageListener {

        private ImageView imageView;
        private int emptyResId;
        private int errorResId;

        public ImageResponseListener(ImageView imageView, int errorResId) {
            this.imageView = imageView;
            emptyResId = 0;
            this.errorResId = errorResId;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (0 != errorResId) {
                imageView.setImageResource(errorResId);
            }
        }

        @Override
        public final void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
            if (null != response.getBitmap()) {
                if (null != response.getRequestUrl() && response.getRequestUrl().equals(imageView.getTag())) {
                    imageView.setImageBitmap(response.getBitmap());
                    if(ConfigFlags.enabled) {
                        Logger.logInfo("AdImageListener.onResponse()  #  set bitmap("
                                + response.getRequestUrl() + ") to ImageView: " + imageView);
                    }
                }
            } else {
                if (0 != emptyResId) {
                    imageView.setImageResource(emptyResId);
                }
            }
        }
    }

}
