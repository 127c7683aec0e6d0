package com.bravebex.basevr.events;

/**
 * Sticky: whether a controller is connected.
 */
public class ControllerEvent {
    private final boolean available;

    public ControllerEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
