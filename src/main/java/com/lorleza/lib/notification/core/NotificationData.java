/*
 * Holds per-view content keyed by view id. The setters fill it, and NotificationBuilder.applyData
 * reads it, sharing these arrays rather than copying them.
 */
package com.lorleza.lib.notification.core;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

public final class NotificationData {

    public SparseArray<String> textViews = null;
    public SparseArray<String> clickIntents = null;
    public SparseArray<Bitmap> bitmaps = null;
    public SparseBooleanArray visibilities = null;
    public SparseIntArray textColors = null;

    /**
     * All arrays are created here, so the setters on a new instance never meet a null array.
     */
    public NotificationData() {
        textViews = new SparseArray<String>();
        clickIntents = new SparseArray<String>();
        bitmaps = new SparseArray<Bitmap>();
        visibilities = new SparseBooleanArray();
        textColors = new SparseIntArray();
    }

    /**
     * Putting the same view id again replaces the earlier value; the same holds for every setter
     * here.
     */
    public final void setText(int viewId, String text) {
        this.textViews.put(viewId, text);
    }

    public final void setClickData(int viewId, String data) {
        this.clickIntents.put(viewId, data);
    }

    public final void setVisibility(int viewId, boolean visibility) {
        this.visibilities.put(viewId, visibility);
    }

    public final void setBitmap(int viewId, Bitmap bitmap) {
        this.bitmaps.put(viewId, bitmap);
    }

    public final void setTextColor(int viewId, int color) {
        this.textColors.put(viewId, color);
    }

}
