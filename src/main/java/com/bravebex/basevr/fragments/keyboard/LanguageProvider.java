package com.bravebex.basevr.fragments.keyboard;

/**
 * The input language in use (0 English, 1 Chinese).
 */
public interface LanguageProvider {
    int getCurrentLanguage();
}
