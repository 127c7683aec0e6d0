/*
 * Turns raw per-source button and touchpad calls into TouchInfo records and hands them to the
 * active scene. touchInfos keeps the open DOWN for each source. A repeated DOWN while one is open
 * becomes a MOVE that keeps the first timestamp and control, and an UP closes the slot. If the
 * scene does not consume the event in onTouchEvent, an UP from the click source becomes onClick
 * and an UP from the app source becomes onBack. reset drops all open gestures.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;

import java.util.Arrays;

class TouchManager implements TouchListener {
    @NonNull
    private final SceneManager sceneManager;
    @NonNull
    private final TouchInfo[] touchInfos;

    TouchManager(@NonNull SceneManager sceneManager) {
        this.sceneManager = sceneManager;
        // One slot per source code, indexed directly by source. A source outside 0..SOURCE_MAX-1
        // therefore throws ArrayIndexOutOfBoundsException in createTouchInfo.
        touchInfos = new TouchInfo[TouchInfo.SOURCE_MAX];
        Arrays.fill(touchInfos, null);
    }

    @Override
    public void touchAction(int source, int touchAction, float x, float y, float z, long timestamp, @Nullable Control control) {
        // With no active scene the event is dropped before createTouchInfo runs, so this source's
        // slot is not updated either.
        Scene scene = sceneManager.getActiveScene();
        if(scene == null) {
            return;
        }
        TouchInfo touchInfo = createTouchInfo(source, touchAction, x, y, z, timestamp, control);
        if(touchInfo == null) {
            return;
        }
        // A true return consumes the event; the slot state has already been updated by then.
        if(scene.onTouchEvent(touchInfo, control)) {
            return;
        }
        switch(touchInfo.getSource()) {
            case TouchInfo.SOURCE_CLICK: {
                // This is a reference comparison, so a click fires only when release happens on
                // the same control object as the first DOWN. Pressing on A and releasing on B does
                // nothing. If both are null, onClick(null) is called.
                if(touchInfo.getAction() == TouchInfo.ACTION_UP && touchInfo.getInitialControl() == control) {
                    scene.onClick(control);
                }
                break;
            }
            case TouchInfo.SOURCE_APP: {
                if(touchInfo.getAction() == TouchInfo.ACTION_UP) {
                    scene.onBack();
                }
                break;
            }
        }
    }

    @Nullable
    private TouchInfo createTouchInfo(int source, int touchAction, float x, float y, float z, long timestamp, @Nullable Control control) {
        // Trace: a DOWN at t=100 on A stores DOWN(initial 100, A). A DOWN at t=116 returns
        // MOVE(initial 100, A). An UP at t=130 returns UP(initial 100, A) and empties the slot.
        TouchInfo touchInfo = touchInfos[source];
        TouchInfo tempTouchInfo = null;
        switch (touchAction) {
            case TouchInfo.ACTION_DOWN : {
                if(touchInfo == null) {
                    touchInfo = new TouchInfo(source, TouchInfo.ACTION_DOWN, x, y, z, timestamp, timestamp, control);
                } else {
                    touchInfo = new TouchInfo(source, TouchInfo.ACTION_MOVE, x, y, z, timestamp, touchInfo.getInitialTimestamp(), touchInfo.getInitialControl());
                }
                tempTouchInfo = touchInfo;
                break;
            }
            case TouchInfo.ACTION_UP : {
                if(touchInfo == null) {
                    touchInfo = new TouchInfo(source, TouchInfo.ACTION_UP, x, y, z, timestamp, timestamp, null);
                } else {
                    touchInfo = new TouchInfo(source, TouchInfo.ACTION_UP, x, y, z, timestamp, touchInfo.getInitialTimestamp(), touchInfo.getInitialControl());
                }
                // Clearing the slot on UP makes the next DOWN start a fresh gesture.
                tempTouchInfo = null;
                break;
            }
            // Any other action, including ACTION_MOVE itself, returns null and leaves the slot
            // untouched. touchAction then drops the event, so MOVE records come only from repeated
            // DOWNs.
            default: {
                touchInfo = null;
                break;
            }
        }
        if(touchInfo != null) {
            touchInfos[source] = tempTouchInfo;
        }
        return touchInfo;
    }

    void reset() {
        Arrays.fill(touchInfos, null);
    }
}
