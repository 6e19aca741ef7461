// Stand-in for the map SDK's GeoCoder: hands the lookup to android.location.Geocoder and posts the result to the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public final class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** The result, a position or an error, always comes back through the listener. */
    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        Context context = SDKInitializer.getContext();
        if (option == null || TextUtils.isEmpty(option.address)) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else if (context == null || !Geocoder.isPresent()) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        } else {
            String query = option.address;
            if (!TextUtils.isEmpty(option.city) && !query.contains(option.city)) {
                query = option.city + " " + query;
            }
            try {
                // The lookup runs on the calling thread and blocks it, and only the result is
                // posted. The SDK's GeoCoder searches in the background.
                List<Address> found = new Geocoder(context).getFromLocationName(query, 1);
                if (found == null || found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.location = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                }
            } catch (IOException e) {
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
