package com.bravebex.basevr.controls;

import com.bravebex.basevr.framework.TouchInfo;

/**
 * Gets the controller's touchpad events; true consumes the event.
 */
public interface OnControlTouch {
    boolean onTouchEvent(TouchInfo touchInfo, Control control);
}
