package com.bravebex.basevr.framework;

import com.bravebex.basevr.controls.Control;

/**
 * Receives presses and releases from a source (TouchInfo.SOURCE_*): action 1 down, 3 up, at a
 * world position, on the control under the cursor (or null).
 */
interface TouchListener {
    void touchAction(int source, int touchAction, float x, float y, float z, long timestamp, Control control);
}
