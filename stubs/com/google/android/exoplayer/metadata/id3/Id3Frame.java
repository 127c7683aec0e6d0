// Stand-in for com.google.android.exoplayer.metadata.id3.Id3Frame (ExoPlayer 1.x): one ID3 frame.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
    /** The four-character frame id. */
    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }
}
