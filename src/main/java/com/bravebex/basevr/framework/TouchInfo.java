/*
 * Holds one input event without setters: its source (button or touchpad), its action phase, the
 * position, the time of this event, the time of the first event of the gesture, and the control
 * under the pointer when that gesture began. The ACTION_ and SOURCE_ codes are plain ints. Each
 * _MAX value is one past the highest code, so SOURCE_MAX can size an array indexed by source.
 * toString maps the codes back to names for logging.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;

public class TouchInfo {
    public static final int ACTION_NONE = 0;
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_UP = 3;

    /**
     * One past the highest action code.
     */
    public static final int ACTION_MAX = 4;

    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_CLICK = 1;
    public static final int SOURCE_APP = 2;
    public static final int SOURCE_HOME = 3;
    public static final int SOURCE_VOLUME_UP = 4;
    public static final int SOURCE_VOLUME_DOWN = 5;
    public static final int SOURCE_TOUCH = 6;

    /**
     * One past the highest source code. TouchManager uses it as the length of its per-source
     * array, so a source value must stay in 0..6.
     */
    public static final int SOURCE_MAX = 7;

    private final int source;
    private final int action;
    /**
     * Time of the DOWN that opened the gesture. It equals timestamp for a first DOWN, or for an UP
     * that had no DOWN before it.
     */
    private final long initialTimestamp;
    private final long timestamp;
    /**
     * Control hit by the gesture's first DOWN, carried unchanged into the later MOVE and UP
     * records. It may be null.
     */
    private final Control initialControl;
    private float touchX = 0.0f;
    private float touchY = 0.0f;
    private float touchZ = 0.0f;

    public TouchInfo(int source, int action, float x, float y, float z, long timestamp, long initialTimestamp, @Nullable Control initialControl) {
        this.source = source;
        this.action = action;
        this.timestamp = timestamp;
        this.initialTimestamp = initialTimestamp;
        this.initialControl = initialControl;
        touchX = x;
        touchY = y;
        touchZ = z;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getInitialTimestamp() {
        return initialTimestamp;
    }

    public int getAction() {
        return action;
    }

    public int getSource() {
        return source;
    }

    public Control getInitialControl() {
        return initialControl;
    }

    public float getX() {
        return touchX;
    }

    public float getY() {
        return touchY;
    }

    public float getZ() {
        return touchZ;
    }

    @Override
    public String toString() {
        // Codes without a case, such as ACTION_NONE, keep the empty string, so the text shows
        // "Action: " with nothing after it.
        String actionString = "";
        switch(action) {
            case ACTION_DOWN: {
                actionString = "ACTION_DOWN";
                break;
            }
            case ACTION_MOVE: {
                actionString = "ACTION_MOVE";
                break;
            }
            case ACTION_UP: {
                actionString = "ACTION_UP";
                break;
            }
        }
        // As with actions, SOURCE_NONE or an unknown code leaves the source name empty.
        String sourceString = "";
        switch(source) {
            case SOURCE_APP: {
                sourceString = "APP";
                break;
            }
            case SOURCE_CLICK: {
                sourceString = "CLICK";
                break;
            }
            case SOURCE_HOME: {
                sourceString = "HOME";
                break;
            }
            case SOURCE_TOUCH: {
                sourceString = "TOUCH";
                break;
            }
            case SOURCE_VOLUME_DOWN: {
                sourceString = "VOLUME_DOWN";
                break;
            }
            case SOURCE_VOLUME_UP: {
                sourceString = "VOLUME_UP";
                break;
            }
        }

        return "TouchInfo object: Source: " + sourceString + ", Action: " + actionString + ", init timestamp: " + initialTimestamp + ", timestamp: " + timestamp + ", x: " + touchX + ", y: " + touchY + ", z: " + touchZ;
    }
}
