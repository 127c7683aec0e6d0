/*
 * Recognizes a single swipe on the touchpad from the positions and timestamps of a DOWN and the
 * next UP. The DOWN is stored. On UP, the elapsed time must lie strictly between the minimum and
 * the maximum, and the movement must be dominant along one axis by more than EPS and longer than
 * the minimum distance. A match clears the stored DOWN and returns the listener's result; every
 * other event returns false.
 */
package com.bravebex.basevr.framework.gestures;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.framework.TouchInfo;

public class TouchpadSwipeDetector extends TouchpadGestureDetector {
    public static final String TAG = "TouchpadSwipeDetector";
    private TouchInfo swipeStart;
    private TouchpadSwipeListener swipeListener;
    /**
     * Both time limits are compared with differences of TouchInfo timestamps, so they share the
     * timestamps' unit.
     */
    private int minSwipeTime;
    private int maxSwipeTime;
    private float minDistanceSwipe;

    public TouchpadSwipeDetector() {
        this(100, 1000, 0.35f);
    }

    public TouchpadSwipeDetector(int minSwipeTime, int maxSwipeTime, float minDistanceSwipe) {
        this.minSwipeTime = minSwipeTime;
        this.maxSwipeTime = maxSwipeTime;
        this.minDistanceSwipe = minDistanceSwipe;
    }

    public void setSwipeListener(TouchpadSwipeListener listener) {
        swipeListener = listener;
    }

    public void setMinSwipeTime(int minSwipeTime) {
        this.minSwipeTime = minSwipeTime;
    }

    public void setMaxSwipeTime(int maxSwipeTime) {
        this.maxSwipeTime = maxSwipeTime;
    }

    public void setMinDistanceSwipe(float minDistanceSwipe) {
        this.minDistanceSwipe = minDistanceSwipe;
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touch, @Nullable Control targetControl) {
        if (touch.getSource() == TouchInfo.SOURCE_TOUCH) {
            switch (touch.getAction()) {
                case TouchInfo.ACTION_DOWN:
                    swipeStart = touch;
                    break;
                case TouchInfo.ACTION_UP:
                    if (swipeStart != null && swipeListener != null &&
                            touch.getTimestamp() - swipeStart.getTimestamp() < maxSwipeTime &&
                            touch.getTimestamp() - swipeStart.getTimestamp() > minSwipeTime) {
                        float diffX = touch.getX() - swipeStart.getX();
                        float diffY = touch.getY() - swipeStart.getY();
                        // Horizontal wins only when the X distance exceeds the Y distance by more
                        // than EPS. For example, diffX 0.5 and diffY 0.1 give a right swipe with
                        // the default 0.35 minimum, while equal distances match neither axis.
                        if (Math.abs(diffX) - Math.abs(diffY) > EPS && Math.abs(diffX) > minDistanceSwipe) {
                            reset();
                            return diffX > 0 ? swipeListener.onSwipeRight() : swipeListener.onSwipeLeft();
                        }
                        if (Math.abs(diffY) - Math.abs(diffX) > EPS && Math.abs(diffY) > minDistanceSwipe) {
                            reset();
                            // A positive Y difference is treated as a downward swipe and a
                            // negative one as upward.
                            return diffY > 0 ? swipeListener.onSwipeDown() : swipeListener.onSwipeUp();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        swipeStart = null;
    }

    public interface TouchpadSwipeListener {
        boolean onSwipeLeft();
        boolean onSwipeRight();
        boolean onSwipeUp();
        boolean onSwipeDown();
    }
}
