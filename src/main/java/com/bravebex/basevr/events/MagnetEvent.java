/*
 * Event that carries a fixed duration value, which is 50 when built without an argument.
 */
package com.bravebex.basevr.events;

public class MagnetEvent {
    final int duration;

    public MagnetEvent() {
        this.duration = 50;
    }

    public MagnetEvent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
