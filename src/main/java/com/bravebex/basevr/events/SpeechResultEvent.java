package com.bravebex.basevr.events;

/**
 * Recognized speech so far; finished marks the final result of an utterance.
 */
public class SpeechResultEvent {
    public final String result;
    public final boolean finished;

    public SpeechResultEvent(String result, boolean finished) {
        this.result = result;
        this.finished = finished;
    }
}
