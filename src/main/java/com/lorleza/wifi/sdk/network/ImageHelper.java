package com.lorleza.wifi.sdk.network;

import android.widget.ImageView;

import com.android.volley.toolbox.h;
import com.android.volley.u;
import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.util.Logger;

public final class ImageHelper {

    /**
     * 图片请求监听器，请求成功后响应数据
     */
    public static final class ImageResponseListener implements h.d {

        private ImageView imageView;
        private int emptyResId;
        private int errorResId;

        public ImageResponseListener(ImageView imageView, int errorResId) {
            this.imageView = imageView;
            emptyResId = 0;
            this.errorResId = errorResId;
        }

        @Override
        public final void a(u error) {
            if (0 != errorResId) {
                imageView.setImageResource(errorResId);
            }
        }

        @Override
        public final void a(h.c_2 response, boolean isCache) {
            if (null != response.a) {
                if (null != response.c && response.c.equals(imageView.getTag())) {
                    imageView.setImageBitmap(response.a);
                    if(ConfigFlags.enabled) {
                        Logger.logInfo("AdImageListener.onResponse()  #  set bitmap("
                                + response.c + ") to ImageView: " + imageView);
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
