/*
 * Event that carries input settings: language and method codes, a per-key map of whether voice
 * input is available, and the speech recognition provider to use. The fields are public and final,
 * but the SparseArray they point to can still be changed. The no-argument constructor picks
 * language 0, method 1 and the Google provider, and marks keys 0 and 1 as available.
 */
package com.bravebex.basevr.events;

import android.util.SparseArray;

public class UserInputConfigurationEvent {
    public static final int SPEECH_RECOGNITION_PROVIDER_GOOGLE = 0;
    public static final int SPEECH_RECOGNITION_PROVIDER_BAIDU = 1;

    public final int defaultInputLanguage;
    public final int defaultInputMethod;
    public final SparseArray<Boolean> voiceInputAvailability;
    public final int speechRecognitionProvider;

    public UserInputConfigurationEvent(int defaultInputLanguage, int defaultInputMethod, SparseArray<Boolean> voiceInputAvailability, int speechRecognitionProvider) {
        this.defaultInputLanguage = defaultInputLanguage;
        this.defaultInputMethod = defaultInputMethod;
        this.voiceInputAvailability = voiceInputAvailability;
        this.speechRecognitionProvider = speechRecognitionProvider;
    }

    public UserInputConfigurationEvent() {
        this(0, 1, new SparseArray<>(), SPEECH_RECOGNITION_PROVIDER_GOOGLE);
        // append fits here because the chained constructor just built an empty map and keys go in
        // ascending order.
        voiceInputAvailability.append(0, true);
        voiceInputAvailability.append(1, true);
    }
}
