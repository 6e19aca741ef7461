/*
 * Caps input length like LengthFilter but marks truncated input with a trailing "..." that still
 * fits the limit.
 */
package com.lorleza.wifi.sdk.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public final class EllipsisLengthFilter extends InputFilter.LengthFilter {


    public EllipsisLengthFilter(int max) {
        super(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        CharSequence keep = super.filter(source, start, end, dest, dstart, dend);

        // Example: max 10 and pasting 15 characters into an empty field keeps 10, then 7 plus
        // "..."; a null result means the input fit unchanged.
        if (!TextUtils.isEmpty(keep) && keep.length() < source.length() && keep.length() >= 3) {
            keep = new StringBuilder(keep.subSequence(0, keep.length() - 3)).append("...");
        }

        return keep;
    }


}
