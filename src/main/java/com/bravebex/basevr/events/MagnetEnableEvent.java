package com.bravebex.basevr.events;

/**
 * Turns the magnet (viewer button) click on or off.
 */
public class MagnetEnableEvent {
    private final boolean enabled;

    public MagnetEnableEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
