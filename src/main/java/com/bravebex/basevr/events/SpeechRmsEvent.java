package com.bravebex.basevr.events;

/**
 * The microphone's loudness while listening, in dB.
 */
public class SpeechRmsEvent {
    private final float rmsdB;

    public SpeechRmsEvent(float rmsdB) {
        this.rmsdB = rmsdB;
    }

    public float getRmsdB() {
        return rmsdB;
    }
}
