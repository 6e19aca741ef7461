package com.lorleza.geek.app.util;

import android.content.Context;

import com.lorleza.geek.app.R;

/**
 * Distance in metres as shown in the lists: "850m" below a kilometre, else "1.2km".
 */
public final class DistanceFormatter {

    private DistanceFormatter() {
    }

    public static String format(Context context, double metres) {
        if (metres < 1000) {
            return context.getString(R.string.distance_m, (int) Math.round(metres));
        }
        return context.getString(R.string.distance_km, metres / 1000);
    }
}
