package com.bravebex.basevr.framework.gestures;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.framework.TouchInfo;

/**
 * Detects vertical and horizontal scrolling on the touchpad.
 *
 *    In called methods in listener steps size may be fractional or negative:
 *    every whole step passed is reported separately,
 *    the remainder is reported as a fraction of one step,
 *    negative values mean the opposite direction
 *
 *    Step size is limited by {@link TouchpadGestureDetector#TOUCHPAD_DIAMETER}
 *
 */
public class TouchpadScrollDetector extends TouchpadGestureDetector {
    public static final String TAG = TouchpadSwipeDetector.class.getSimpleName();

    public static final int SCROLL_DIRECTION_NONE = 0;
    public static final int SCROLL_DIRECTION_VERTICAL = 1;
    public static final int SCROLL_DIRECTION_HORIZONTAL = 1 << 1;

    private int scrollDirection = SCROLL_DIRECTION_NONE;
    /**
     * The axis in use for the current touch. With SCROLL_DIRECTION_NONE it is chosen on the first
     * move and kept until reset.
     */
    private int activeDirection = scrollDirection;

    private TouchInfo lastTouch;

    private TouchpadScrollListener scrollListener;

    private float step; // in range of touchpad size
    private float accumulatedVertical;
    private float accumulatedHorizontal;

    public TouchpadScrollDetector(float step) {
        setStep(step);
    }

    public TouchpadScrollDetector() {
        this(0.2f);
    }

    /**
     * Sets a width of one step of scrolling
     * @param step in range of touchpad size
     */
    public void setStep(float step) {
        // Clamped to [0, TOUCHPAD_DIAMETER].
        this.step = (step < 0.0f ? 0.0f :
                        (step > TOUCHPAD_DIAMETER ? TOUCHPAD_DIAMETER : step));
    }

    public void setScrollListener(TouchpadScrollListener listener) {
        scrollListener = listener;
    }

    public void setScrollDirection(int direction) {
        scrollDirection = direction;
        activeDirection = scrollDirection;
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touch, @Nullable Control touchedControl) {
        boolean result = false;
        // Only DOWN, MOVE and UP from SOURCE_TOUCH are handled. Start and release always return
        // false.
        if (touch.getSource() == TouchInfo.SOURCE_TOUCH) {
            switch (touch.getAction()) {
                case TouchInfo.ACTION_DOWN:
                    result = onTouchStart(touch);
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
        // reset accumulated distances, last touch point and active direction
        accumulatedVertical = 0.0f;
        accumulatedHorizontal = 0.0f;
        lastTouch = null;
        // Returns to the configured direction, so automatic choice happens again on the next
        // touch.
        activeDirection = scrollDirection;
    }

    private boolean onTouchStart(TouchInfo touch) {
        // Moves are measured from this point. Without a start, the first move only records its
        // position.
        lastTouch = touch;
        return false;
    }

    /**
     * In Horizontal scroll one step = {@link TouchInfo#getX()} diff between some points / step scale
     * In Vertical scroll one step = {@link TouchInfo#getY()} diff between some points / step scale
     * @param touch touch event
     * @return true if the listener consumed the event else false
     */
    private boolean handleMove(TouchInfo touch) {
        boolean result = false;
        if (lastTouch != null && scrollListener != null && Math.abs(step) >= EPS) {
            if (activeDirection == SCROLL_DIRECTION_NONE) {
                float deltaX = touch.getX() - lastTouch.getX();
                float deltaY = touch.getY() - lastTouch.getY();
                // A tie, including no movement at all, picks vertical. The first move decides the
                // axis for the whole touch.
                if (Math.abs(deltaX) > Math.abs(deltaY))
                    activeDirection = SCROLL_DIRECTION_HORIZONTAL;
                else
                    activeDirection = SCROLL_DIRECTION_VERTICAL;
            }

            switch(activeDirection) {
                case SCROLL_DIRECTION_HORIZONTAL:
                    // Only the active axis accumulates, so the other axis stays 0 until reset.
                    accumulatedHorizontal += touch.getX() - lastTouch.getX();
                    float horizontalStepSign = sign(accumulatedHorizontal);
                    // Whole steps are sent one by one as +1 or -1. With step 0.2 and 0.45
                    // accumulated, two calls of 1 leave 0.05, which is reported as 0.25.
                    while (step - accumulatedHorizontal * horizontalStepSign < EPS) {
                        result |= scrollListener.onHorizontalScroll(horizontalStepSign);
                        accumulatedHorizontal -= step * horizontalStepSign;
                    }

                    result |= scrollListener.onHorizontalScroll(accumulatedHorizontal / step);
                    break;
                case SCROLL_DIRECTION_VERTICAL:
                    accumulatedVertical += touch.getY() - lastTouch.getY();
                    float verticalStepSign = sign(accumulatedVertical);
                    while (step - accumulatedVertical * verticalStepSign < EPS) {
                        result |= scrollListener.onVerticalScroll(verticalStepSign);
                        accumulatedVertical -= step * verticalStepSign;
                    }

                    result |= scrollListener.onVerticalScroll(accumulatedVertical / step);
                    break;
            }

        }
        // This is updated even without a listener, so later deltas are always taken from the
        // previous event.
        lastTouch = touch;

        return result;
    }

    private void handleRelease(TouchInfo touch) {
        // The release point is processed as a final move before the remainders are reported.
        handleMove(touch);
        if (scrollListener != null) {
            // A zero step reports zeros instead of dividing by zero.
            if (Math.abs(step) < EPS) {
                scrollListener.cancel(0, 0);
            } else {
                scrollListener.cancel(accumulatedHorizontal / step, accumulatedVertical / step);
            }
        }
        // Clears the remainders and the chosen axis for the next touch.
        reset();
    }

    /**
     * Return sign of float field
     * @param v float value to compute
     * @return 1 if positive else -1 (also for zero and NaN)
     */
    private float sign(float v) {
        return v > 0 ? 1 : -1;
    }

    public interface TouchpadScrollListener {
        /**
         *
         * @param stepsCount - how many steps finger did pass, negative value for the opposite direction
         * @return true if event has been consumed
         */
        boolean onVerticalScroll(float stepsCount);
        /**
         *
         * @param stepsCount - how many steps finger did pass, negative value for the opposite direction
         * @return true if event has been consumed
         */
        boolean onHorizontalScroll(float stepsCount);
        /**
         * Callback on cancelled action
         * @param horScroll horizontal - remaining part of a step, negative value for the opposite direction
         * @param verScroll vertical - remaining part of a step, negative value for the opposite direction
         * @return true if event has been consumed
         */
        boolean cancel(float horScroll, float verScroll);
    }
}
