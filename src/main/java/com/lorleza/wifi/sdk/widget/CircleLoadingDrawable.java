/*
 * Draws a four-circle loading animation inside the largest square that fits the bounds.
 * onBoundsChange sizes that square and puts one circle near each corner, onLevelChange moves all
 * four along the diagonals by one shared travel distance, and draw paints them. Bounds must be set
 * before the level changes or draw runs, and the animation only moves while the level keeps
 * changing. onLevelChange also advances phase twice per cycle, and draw uses phase to choose which
 * circle is painted on top.
 */
package com.lorleza.wifi.sdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.lorleza.wifi.sdk.R;

public final class CircleLoadingDrawable extends Drawable  implements Drawable.Callback {
    private static final int MAX_LEVEL = 10000;

    /**
     * Values for phase; advancePhase cycles FIRST, SECOND, THIRD, FOURTH and back to FIRST.
     */
    private static final class CirclePhase {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
    }

    private int alpha = 0xFF;

    private ColorFilter colorFilter;

    /**
     * Side of the square holding the circles, one pixel less than the shorter side of the bounds.
     */
    private int size;
    /**
     * Indexed 0 top-left, 1 bottom-right, 2 bottom-left, 3 top-right, matching the paints; null
     * until onBoundsChange runs.
     */
    private Point[] circleCenters;
    private double radius;
    private Paint topLeftPaint;
    private Paint bottomRightPaint;
    private Paint bottomLeftPaint;
    private Paint topRightPaint;

    private int speedFactor = 2;
    private int offsetX;
    private int offsetY;
    private int endX;
    private int endY;

    private double durationScale = 6250000;
    private double maxProgress;
    private double progress;
    private int travel;

    /**
     * Bit flags, not a position: 0x01, 0x02, 0x04 and 0x08 record which quarters of the current
     * cycle have run. The local step in onLevelChange shadows this field.
     */
    private int step;
    private int phase = CirclePhase.FIRST;

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: 200x100 bounds give size 99, offsetX 51 and offsetY 1, so the square is centred
        // horizontally with a one-pixel inset.
        int width = bounds.width();
        int height = bounds.height();
        if (width > height) {
            size = height - 1;
            offsetX = ((width - height) / 2) + 1;
            offsetY = 1;
            endX = offsetX + size;
            endY = size;
        } else {
            size = width - 1;
            offsetX = 1;
            offsetY = ((height - width) / 2) + 1;
            endX = size;
            endY = offsetY + size;
        }
        // With centres at r and 4r the gap between opposite centres is 3r, which onLevelChange
        // uses as the travel range; for size 99, r is 19.8 and the top-left centre is (51+19,
        // 1+19).
        radius = size / 5.0;
        circleCenters = new Point[4];
        circleCenters[0] = new Point(offsetX + (int) radius, offsetY + (int) radius);
        circleCenters[1] = new Point(offsetX + (int) (radius * 4), offsetY + (int) (radius * 4));
        circleCenters[2] = new Point(offsetX + (int) radius, offsetY + (int) (radius * 4));
        circleCenters[3] = new Point(offsetX + (int) (radius * 4), offsetY + (int) radius);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // With speedFactor 2, loop is 5000 and half is 1250, so levels 0 to 9999 hold two cycles
        // and the local step runs 0 to 1249 inside each quarter.
        int loop = (MAX_LEVEL / speedFactor);
        int time = level % loop;
        int half = (int) (MAX_LEVEL / speedFactor / 4.0);
        int step = time % half;
        // Travel equal to range moves each circle onto its diagonal partner's home spot, e.g.
        // circle 0 from (r, r) to (4r, 4r).
        int range = (int) (radius * 3);

        if (time < 2 * half) {

            if (time < half) {

                // Flags 0x0F mean all four quarters ran, so phase advances and the flags restart
                // at 0x01; on the first cycle the flags start at 0x01, so no advance happens.
                if (this.step == 0x0F) {
                    advancePhase();
                    this.step = 0x01;
                }

                // Progress is step²/1562500, rising from 0 toward 1 with acceleration; step 625
                // gives 0.25 and travel range/8.
                progress = (0.5 * speedFactor * step) * step / durationScale;
                travel = (int) ((progress) * range / 2);
            } else {

                this.step |= 0x02;
                // Progress is (2500·step − step²)/1562500 + 1, rising from 1 toward 2 while
                // slowing; step 625 gives 1.75.
                progress = (maxProgress * step - (0.5 * speedFactor * step) * step) / durationScale + 1.0;
                travel = (int) (progress * range / 2);
            }
        } else {

            if (time < 3 * half) {

                // Flags 0x03 show the first two quarters ran, so phase advances once; adding 0x04
                // stops another advance on later levels in this quarter.
                if (this.step == 0x03) {
                    advancePhase();
                    this.step |= 0x04;
                }

                progress = (0.5 * speedFactor * step) * step / durationScale;
            } else {
                this.step |= 0x08;
                progress = (maxProgress * step - (0.5 * speedFactor * step) * step) / durationScale + 1.0;

                // At step 0 of the last quarter progress is exactly 1.0; forcing 2.0 makes travel
                // 0 there instead of range/2.
                if (progress == 1.0) {
                    progress = 2.0;
                }
            }
            // For both later quarters travel falls from range to range/2 as progress goes 0 to 1,
            // then to 0 as it goes 1 to 2, bringing the circles home.
            travel = (int) ((range - range * progress / 2));
        }

        // Each centre moves toward its diagonal opposite by travel on both axes; returning true
        // reports that the appearance changed.
        circleCenters[0].set(offsetX + (int) radius + travel, offsetY + (int) radius + travel);
        circleCenters[1].set(offsetX + (int) (radius * 4) - travel, offsetY + (int) (radius * 4) - travel);
        circleCenters[2].set(offsetX + (int) radius + travel, offsetY + (int) (radius * 4) - travel);
        circleCenters[3].set(offsetX + (int) (radius * 4) - travel, offsetY + (int) radius + travel);
        return true;
    }

    /**
     * colors needs at least four entries, in the order top-left, bottom-right, bottom-left,
     * top-right.
     */
    public CircleLoadingDrawable(int[] colors) {
        topLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topLeftPaint.setColor(colors[0]);
        topLeftPaint.setAntiAlias(true);
        bottomRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomRightPaint.setColor(colors[1]);
        bottomRightPaint.setAntiAlias(true);
        bottomLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLeftPaint.setColor(colors[2]);
        bottomLeftPaint.setAntiAlias(true);
        topRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topRightPaint.setColor(colors[3]);
        topRightPaint.setAntiAlias(true);

        setAlpha(alpha);
        setColorFilter(colorFilter);
        // For half 1250, durationScale is half² and maxProgress is 2·half, which lands the quarter
        // curves on exactly 1 and 2; a new speedFactor needs both recomputed.
        speedFactor = 2;
        durationScale = 1562500.0;
        maxProgress = 2500.0;
        progress = 0.0;
        step = 0x01;
    }

    private void advancePhase() {
        switch (phase) {
            case CirclePhase.FIRST:
                phase = CirclePhase.SECOND;
                break;
            case CirclePhase.SECOND:
                phase = CirclePhase.THIRD;
                break;
            case CirclePhase.THIRD:
                phase = CirclePhase.FOURTH;
                break;
            case CirclePhase.FOURTH:
                phase = CirclePhase.FIRST;
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // A circle skipped here is the one its phase puts on top; the switch below draws it last,
        // so each circle is drawn once per call.
        if (phase != CirclePhase.THIRD) {
            canvas.drawCircle(circleCenters[0].x, circleCenters[0].y,
                    (float) radius, topLeftPaint);
        }

        if (phase != CirclePhase.FOURTH) {
            canvas.drawCircle(circleCenters[1].x,
                    circleCenters[1].y, (float) radius,
                    bottomRightPaint);
        }

        if (phase != CirclePhase.SECOND) {
            canvas.drawCircle(circleCenters[2].x, circleCenters[2].y,
                    (float) radius, bottomLeftPaint);
        }

        if (phase != CirclePhase.FIRST) {
            canvas.drawCircle(circleCenters[3].x, circleCenters[3].y,
                    (float) radius, topRightPaint);
        }

        switch (phase) {
            case CirclePhase.FIRST:
                canvas.drawCircle(circleCenters[3].x, circleCenters[3].y,
                        (float) radius, topRightPaint);

                break;
            case CirclePhase.SECOND:

                canvas.drawCircle(circleCenters[2].x, circleCenters[2].y,
                        (float) radius, bottomLeftPaint);

                break;
            case CirclePhase.THIRD:
                canvas.drawCircle(circleCenters[0].x, circleCenters[0].y,
                        (float) radius, topLeftPaint);
                break;
            case CirclePhase.FOURTH:
                canvas.drawCircle(circleCenters[1].x, circleCenters[1].y,
                        (float) radius, bottomRightPaint);
                break;
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        topLeftPaint.setAlpha(alpha);
        bottomRightPaint.setAlpha(alpha);
        bottomLeftPaint.setAlpha(alpha);
        topRightPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        topLeftPaint.setColorFilter(colorFilter);
        bottomRightPaint.setColorFilter(colorFilter);
        bottomLeftPaint.setColorFilter(colorFilter);
        topRightPaint.setColorFilter(colorFilter);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void invalidateDrawable(Drawable who) {
        // Relays a child's invalidation with this drawable as the source; nothing happens when no
        // callback is set.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    /**
     * Loads the circle colors from an SDK integer-array resource, ready to pass to the drawable's
     * constructor.
     */
    public static final class CircleColors {
        public int[] colors;

        public CircleColors(Context context) {
            colors = context.getResources().getIntArray(R.array.lorleza_sdk_floating_circle_colors);
        }

    }

}
