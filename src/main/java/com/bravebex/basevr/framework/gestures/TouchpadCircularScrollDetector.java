/*
 * Turns touchpad motion around a center point into rotary scroll steps. A DOWN outside a small
 * dead zone around the center records the starting angle. Each MOVE adds the signed change in
 * angle to an accumulator, reports every whole step of it to the listener as +1 or -1, and then
 * reports what is left as a fraction of a step. An UP, or a move into the dead zone, passes the
 * leftover fraction to the listener's cancel and resets the state, so a new DOWN is needed to
 * scroll again.
 */
package com.bravebex.basevr.framework.gestures;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.utils.FdLog;

public class TouchpadCircularScrollDetector extends TouchpadGestureDetector {
    public static final String TAG = TouchpadSwipeDetector.class.getSimpleName();

    private TouchpadCircularScrollListener scrollListener;
    /**
     * Center used both for angles and for the dead zone, in the same coordinates as the touch X
     * and Y.
     */
    private PointF center = new PointF(0.5f, 0.5f);

    private float step; // step of the scrolling in degrees
    /**
     * -1 means no scroll is in progress. angleOf never returns a value at or below zero, so any
     * non-negative value marks an active scroll.
     */
    private float lastAngle = -1;
    private float accumulatedAngle;

    /**
     * Squared radius of the dead zone (0.15 squared), kept squared so isNearCenter needs no square
     * root.
     */
    private float minDistanceToCenterSquared = 0.0225f;

    public TouchpadCircularScrollDetector(float step) {
        setStep(step);
    }

    public TouchpadCircularScrollDetector() {
        this(10);
    }

    /**
     *
     * @param step in degrees
     */
    public void setStep(float step) {
        // Negative steps become 0. A step below EPS turns off the whole-step loop in handleMove.
        this.step = (step < 0.0f ? 0.0f : step);
    }

    public void setScrollListener(TouchpadCircularScrollListener listener) {
        scrollListener = listener;
    }

    public void setTouchpadCenter(float x, float y) {
        center.set(x,y);
    }

    public void setMinDistanceToCenter(float distance) {
        minDistanceToCenterSquared = distance * distance;
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touch, @Nullable Control touchedControl) {
        FdLog.d(TAG, touch.toString());
        boolean result = false;
        // Only DOWN, MOVE and UP from the touch source are handled, and only MOVE can return true.
        if (touch.getSource() == TouchInfo.SOURCE_TOUCH) {
            switch (touch.getAction()) {
                case TouchInfo.ACTION_DOWN:
                    startScroll(touch);
                    break;
                case TouchInfo.ACTION_MOVE:
                    result = handleMove(touch);
                    break;
                case TouchInfo.ACTION_UP:
                    handleRelease(touch);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void reset() {
        // reset accumulated angle and last angle
        accumulatedAngle = 0.0f;
        lastAngle = -1;
    }

    private float angleOf(TouchInfo touch) {
        // atan2 gives (-180, 180], and non-positive results are shifted by 360 into (0, 360]. For
        // example, dx 0 and dy -0.3 give -90, which is stored as 270.
        float result = (float) Math.toDegrees(Math.atan2(touch.getY() - center.y, touch.getX() - center.x));
        if (result <= 0) {
            result += 360;
        }
        return result;
    }

    private boolean startScroll(TouchInfo touch) {
        // A DOWN inside the dead zone leaves lastAngle unchanged, which is -1 after construction
        // or any reset, so the following moves report nothing.
        if (!isTouchNearCenter(touch)) {
            lastAngle = angleOf(touch);
        }

        return false;
    }

    private boolean handleMove(TouchInfo touch) {
        // Entering the dead zone ends the scroll. cancelScroll sets lastAngle to -1, so the rest
        // of this call and later moves are ignored until the next DOWN.
        if (isTouchNearCenter(touch)) {
            cancelScroll();
        }

        float angle = angleOf(touch);
        boolean result = false;
        if (lastAngle >= 0 && scrollListener != null) {
            // Takes the short way round: going from 350 to 10 degrees gives +20, not -340.
            float deltaAngle = angleDelta(lastAngle, angle);
            accumulatedAngle += deltaAngle;
            if (deltaAngle > 1.0f) {
                FdLog.d(TAG, "onActionMove. delta = " + deltaAngle + "; accumulated angle for step = " + accumulatedAngle);
            }

            float sign = sign(accumulatedAngle);
            // Reports one signed whole step per pass while the magnitude of accumulatedAngle
            // reaches step. With step 10 and 25 accumulated, it reports +1 twice and leaves 5,
            // which the next call reports as 0.5.
            while (step >= EPS && step - accumulatedAngle * sign < EPS) {
                result |= scrollListener.onCircularScroll(sign);
                accumulatedAngle -= step * sign;
            }

            result |= scrollListener.onCircularScroll(accumulatedAngle / step);
            lastAngle = angle;
        }

        return result;
    }

    private void handleRelease(TouchInfo touch) {
        // The release position is processed as a last move before the remainder goes to cancel.
        handleMove(touch);
        cancelScroll();
    }

    private void cancelScroll() {
        FdLog.d(TAG, "cancel");
        // Notifies only when a scroll was active, while reset runs in every case.
        if (lastAngle >= 0 && scrollListener != null) {
            if (Math.abs(step) < EPS) {
                scrollListener.cancel(0);
            } else {
                scrollListener.cancel(accumulatedAngle / step);
            }
        }
        reset();
    }

    private boolean isNearCenter(float x, float y) {
        return x*x + y*y <= minDistanceToCenterSquared;
    }

    private boolean isTouchNearCenter(TouchInfo touch) {
        return isNearCenter(touch.getX() - center.x, touch.getY() - center.y);
    }

    /**
     * Return sign of float field
     * @param v float value to compute
     * @return 1 if positive else -1 (also for zero and NaN)
     */
    private float sign(float v) {
        return v > 0 ? 1 : -1;
    }

    private float angleDelta(float a, float b) {
        float delta = b - a;

        // Wraps the difference into [-180, 180] so that crossing the 0/360 boundary does not read
        // as nearly a full turn.
        if (delta < -180) {
            delta += 360;
        } else if (delta > 180) {
            delta -= 360;
        }

        return delta;
    }

    public interface TouchpadCircularScrollListener {
        boolean onCircularScroll(float stepsCount);
        boolean cancel(float percent);
    }
}
