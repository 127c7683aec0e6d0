package com.bravebex.basevr.events;

/**
 * Sticky: whether the scene activity is resumed.
 */
public class ActivityStatusEvent {
    private final boolean active;

    public ActivityStatusEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
