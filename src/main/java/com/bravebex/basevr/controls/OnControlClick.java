package com.bravebex.basevr.controls;

/**
 * Told when a control is clicked (gaze with autoclick, or the controller's button).
 */
public interface OnControlClick {
    void click(Control control);
}
