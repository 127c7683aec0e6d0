/*
 * Turns arrays of key names into keyboard layouts. createLayout makes one KeyItem per name,
 * upper-casing single letters on the capital page and picking each sprite through spriteName, then
 * hands the keys and the column count to a new KeyboardLayoutFragment. initLayouts fills the
 * superclass's layouts map with three pages. createLayout and the arrays are package-visible,
 * which lets the Chinese holder reuse them.
 */
package com.bravebex.basevr.controls.keyboard.layouts;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.fragments.keyboard.KeyboardFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;

/**
 * QWERTY letters, capitals and symbols, ten keys a row. Each key shows the drawable
 * "key_<name>" (letters by their lower case, commands by name, the space as "space").
 */
public class EnglishKeyboardLayoutsHolder extends AbstractKeyboardLayoutsHolder {
    /**
     * Commands are names longer than one character, so they are never upper-cased and never given
     * hex sprite names.
     */
    static final String[] LETTERS = {
            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
            "a", "s", "d", "f", "g", "h", "j", "k", "l", "backspace",
            "switchCapLetters", "z", "x", "c", "v", "b", "n", "m", ",", ".",
            "switchSymbols", "switchLanguage", " ", "enter"
    };
    static final String[] SYMBOLS = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "@", "#", "$", "%", "&", "-", "+", "(", ")", "backspace",
            "switchLetters", "*", "\"", "'", ":", ";", "!", "?", "/", "_",
            "switchLetters", "switchLanguage", " ", "enter"
    };

    public EnglishKeyboardLayoutsHolder(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    protected void initLayouts() {
        layouts.put(KeyboardFragment.LAYOUT_LETTERS, createLayout(bravebexContext, LETTERS, false, keyColumns));
        layouts.put(KeyboardFragment.LAYOUT_CAPITAL_LETTERS, createLayout(bravebexContext, LETTERS, true, keyColumns));
        layouts.put(KeyboardFragment.LAYOUT_SYMBOLS, createLayout(bravebexContext, SYMBOLS, false, keyColumns));
    }

    /**
     * With capitals true, "q" becomes key "Q" with sprite key_q, "," stays "," with sprite
     * key_u2c, and "backspace" stays as it is with sprite key_backspace. The sprite is always
     * chosen from the original name, so both letter pages share drawables.
     */
    static KeyboardLayoutFragment createLayout(BravebexContext context, String[] names, boolean capitals, int columns) {
        final ResourcesManager resources = context.getResourcesManager();
        final KeyItem[] keys = new KeyItem[names.length];
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            final boolean isLetter = name.length() == 1 && Character.isLetter(name.charAt(0));
            final String key = capitals && isLetter ? name.toUpperCase() : name;
            keys[i] = new KeyItem(key, resources.getSprite("key_" + spriteName(name)));
        }
        final KeyboardLayoutFragment layout = new KeyboardLayoutFragment(context);
        layout.setItems(keys, columns);
        return layout;
    }

    /**
     * Maps a key name to its drawable suffix. The space gives "space", and any other single
     * character that is neither letter nor digit gives "u" plus its unpadded lower-case hex code
     * ("@" gives u40). Everything else is lower-cased, so "switchCapLetters" gives
     * switchcapletters.
     */
    private static String spriteName(String name) {
        // Checked first because the space is itself a single non-alphanumeric character and would
        // otherwise become u20.
        if (" ".equals(name)) {
            return "space";
        }
        if (name.length() == 1 && !Character.isLetterOrDigit(name.charAt(0))) {
            return "u" + Integer.toHexString(name.charAt(0));
        }
        return name.toLowerCase();
    }
}
