package com.bravebex.basevr.components;

/**
 * One keyboard key: the text it types or its command ("enter", "backspace", "switchLetters" ...)
 * and the sprite it shows.
 */
public class KeyItem {
    public final String key;
    public Sprite sprite;

    public KeyItem(String key, Sprite sprite) {
        this.key = key;
        this.sprite = sprite;
    }
}
