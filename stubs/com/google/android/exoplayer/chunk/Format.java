// Stand-in for com.google.android.exoplayer.chunk.Format (ExoPlayer 1.x): the format of a media chunk.
package com.google.android.exoplayer.chunk;

public class Format {
    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final int bitrate;

    public Format(String id, String mimeType, int width, int height, int bitrate) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }
}
