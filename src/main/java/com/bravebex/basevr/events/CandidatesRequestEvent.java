package com.bravebex.basevr.events;

/**
 * Asks for word candidates: the text before the word, the word being typed (pinyin for Chinese)
 * and the input language (0 English, 1 Chinese).
 */
public class CandidatesRequestEvent {
    public final String text;
    public final String input;
    public final int language;

    public CandidatesRequestEvent(String text, String input, int language) {
        this.text = text;
        this.input = input;
        this.language = language;
    }
}
