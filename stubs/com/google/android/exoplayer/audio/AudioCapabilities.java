// Stand-in for com.google.android.exoplayer.audio.AudioCapabilities (ExoPlayer 1.x): the encodings
// and channel count the audio output supports.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
    private final int[] supportedEncodings;
    private final int maxChannelCount;

    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings != null ? supportedEncodings.clone() : new int[0];
        this.maxChannelCount = maxChannelCount;
    }
}
