/*
 * Spots a tap in the touch stream SdWebView passes through before handling it. ACTION_DOWN records
 * position and time, and ACTION_UP calls onTap when the release comes within 500 ms and 200 px on
 * each axis of that down point.
 */
package com.lorleza.wifi.sdk.widget;

import android.view.MotionEvent;

public final class TapDetector implements SdWebView.OutsideTouchListener {
    public interface OnTapListener {
        void onTap();
    }

    private long downTime;
    private float downX;
    private float downY;

    private OnTapListener listener;

    public TapDetector(OnTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onOutsideTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Other actions, such as moves and cancels, are ignored, so only the down and up
                // points count.
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();

                if (listener != null) {
                    final int MAX_DURATION = 500;
                    final int MAX_DISTANCE = 200;

                    float absDeltaX = Math.abs(downX - x);
                    float absDeltaY = Math.abs(downY - y);

                    long duration = System.currentTimeMillis() - downTime;
                    // Example: down at (100, 100) and up 300 ms later at (150, 320) fails, since Y
                    // moved 220 px.
                    boolean tap = duration <= MAX_DURATION
                            && !(absDeltaX > MAX_DISTANCE)
                            && !(absDeltaY > MAX_DISTANCE);

                    if (tap) {
                        listener.onTap();
                    }
                }
                break;
        }
        // Never consumes the event, so the WebView handles the same touch as well.
        return false;
    }


}
