package com.bravebex.basevr.components;

import java.util.Arrays;
import java.util.List;

public class InputLanguageDescriptor {
    private int languageId;
    private String languageName;
    private String languageDescription;

    /**
     * Arrays.asList returns a fixed-size list, so adding or removing entries throws.
     */
    public static List<InputLanguageDescriptor> getDefaultInputLanguageDescriptors() {
        return Arrays.asList(
                new InputLanguageDescriptor(0, "English (US)", "Gboard"),
                new InputLanguageDescriptor(1, "Chinese Pinyin", "Google Pinyin Input")
        );
    }

    public InputLanguageDescriptor(final int languageId, final String languageName, final String languageDescription) {
        this.languageId = languageId;
        this.languageName = languageName;
        this.languageDescription = languageDescription;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageDescription() {
        return languageDescription;
    }

    /**
     * Equality rests on languageId alone, so two descriptors with the same id but different names
     * count as equal. A subclass instance never equals a base one.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final InputLanguageDescriptor that = (InputLanguageDescriptor) o;

        return languageId == that.languageId;
    }

    @Override
    public int hashCode() {
        return languageId;
    }
}
