// Stand-in for com.google.android.exoplayer.text.Cue (ExoPlayer 1.x): one subtitle cue.
package com.google.android.exoplayer.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
