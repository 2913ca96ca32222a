package com.b2w.droidwork.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports vertical flings of the view it is set on as swipes up or down.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public interface Callback {
        void onSwipeUp();

        void onSwipeDown();
    }

    private final GestureDetector mGestureDetector;
    private final Callback mCallback;

    public SwipeGestureListener(Context context, Callback callback) {
        mGestureDetector = new GestureDetector(context, this);
        mCallback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * The gesture is only followed when the down event is consumed.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || end == null) {
            return false;
        }
        float distanceY = end.getY() - start.getY();
        float distanceX = end.getX() - start.getX();
        // Mostly vertical, long and fast enough.
        if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD
                && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            if (distanceY < 0) {
                mCallback.onSwipeUp();
            } else {
                mCallback.onSwipeDown();
            }
            return true;
        }
        return false;
    }
}
