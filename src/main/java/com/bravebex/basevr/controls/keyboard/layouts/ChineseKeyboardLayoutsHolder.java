/*
 * Fills the three keyboard states for pinyin input by reusing the English holder's createLayout
 * and its letter array, so only the symbol page is defined here. Every page uses the superclass's
 * keyColumns.
 */
package com.bravebex.basevr.controls.keyboard.layouts;

import android.support.annotation.NonNull;

import com.bravebex.basevr.fragments.keyboard.KeyboardFragment;
import com.bravebex.basevr.framework.BravebexContext;

/**
 * Pinyin input: the letters are typed in lower case in both letter states, the symbols page has
 * the Chinese punctuation.
 */
public class ChineseKeyboardLayoutsHolder extends AbstractKeyboardLayoutsHolder {
    /**
     * Has the same length (34 entries) and the same command positions as the English symbols.
     * Punctuation sprites come from spriteName, so "，" needs a drawable named key_uff0c.
     */
    private static final String[] SYMBOLS = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "，", "。", "？", "！", "、", "：", "；", "（", "）", "backspace",
            "switchLetters", "“", "”", "《", "》", "…", "—", "@", "#", "%",
            "switchLetters", "switchLanguage", " ", "enter"
    };

    public ChineseKeyboardLayoutsHolder(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    protected void initLayouts() {
        final int columns = keyColumns;
        layouts.put(KeyboardFragment.LAYOUT_LETTERS,
                EnglishKeyboardLayoutsHolder.createLayout(bravebexContext, EnglishKeyboardLayoutsHolder.LETTERS, false, columns));
        // capitals is false here as well, so this page is a second, separate layout identical to
        // the lower-case one.
        layouts.put(KeyboardFragment.LAYOUT_CAPITAL_LETTERS,
                EnglishKeyboardLayoutsHolder.createLayout(bravebexContext, EnglishKeyboardLayoutsHolder.LETTERS, false, columns));
        layouts.put(KeyboardFragment.LAYOUT_SYMBOLS,
                EnglishKeyboardLayoutsHolder.createLayout(bravebexContext, SYMBOLS, false, columns));
    }
}
