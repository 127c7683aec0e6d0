package com.bravebex.basevr.framework.gestures;

import com.bravebex.basevr.controls.OnControlTouch;

/**
 * Base of the touchpad gesture detectors. Touch positions are in touchpad units, 0 to
 * TOUCHPAD_DIAMETER on each axis.
 */
public abstract class TouchpadGestureDetector implements OnControlTouch {
    public static final float TOUCHPAD_DIAMETER = 1.0f;
    /**
     * Differences below this (touchpad units) count as equal.
     */
    public static final float EPS = 0.001f;

    /**
     * Forgets any gesture in progress.
     */
    public abstract void reset();
}
