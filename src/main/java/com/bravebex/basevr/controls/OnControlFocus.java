package com.bravebex.basevr.controls;

/**
 * Told when the cursor enters or leaves a control.
 */
public interface OnControlFocus {
    void onControlFocused(Control control);

    void onControlUnfocused(Control control);
}
