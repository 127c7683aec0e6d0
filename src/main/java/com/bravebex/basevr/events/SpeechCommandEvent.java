/*
 * Event that tells a speech recognizer which action to run, with an Android Bundle holding
 * optional settings keyed by the PARAM_ strings. The PROP_ codes are values placed under
 * PARAM_INPUT_PROP, and the one-argument constructor supplies an empty Bundle.
 */
package com.bravebex.basevr.events;

import android.os.Bundle;

public class SpeechCommandEvent {

    /**
     * Command codes read back through getCommand; the speech fragment posts each of these four.
     */
    public static final int COMMAND_INITIALIZE = 0;
    public static final int COMMAND_RELEASE = 1;
    public static final int COMMAND_START = 2;
    public static final int COMMAND_STOP = 3;

    public static final String PARAM_THRESHOLD1SPEECHSIZE = "param_threshold1speechsize";
    public static final String PARAM_THRESHOLD2SPEECHSIZE = "param_threshold2speechsize";
    public static final String PARAM_THRESHOLDSILENCE = "param_thresholdsilence";
    public static final String PARAM_LANGUAGE = "param_language";
    public static final String PARAM_INPUT_PROP = "param_prop";

    public static final int PROP_UNKNOWN = -100;
    public static final int PROP_VIDEO = 101;
    public static final int PROP_WEB = 102;
    public static final int PROP_SEARCH = 103;
    public static final int PROP_INPUT = 104;

    private final int command;

    private final Bundle bundle;

    public SpeechCommandEvent(int command) {
        // A fresh empty Bundle means commands sent without parameters still give callers a
        // non-null bundle to read.
        this(command, new Bundle());
    }

    public SpeechCommandEvent(int command, Bundle bundle) {
        this.command = command;
        this.bundle = bundle;
    }

    public int getCommand() {
        return command;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
