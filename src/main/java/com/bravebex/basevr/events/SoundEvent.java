package com.bravebex.basevr.events;

/**
 * Plays the sound SoundManager registered under soundId.
 */
public class SoundEvent {
    private final int soundId;

    public SoundEvent(int soundId) {
        this.soundId = soundId;
    }

    public int getSoundId() {
        return soundId;
    }
}
