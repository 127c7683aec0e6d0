// Stand-in for com.google.android.exoplayer.audio.AudioTrack (ExoPlayer 1.x): only its error types.
// The audio output is not rebuilt.
package com.google.android.exoplayer.audio;

/**
 * Only the two exception types remain; unlike ExoPlayer's, this AudioTrack cannot be constructed.
 */
public final class AudioTrack {
    public static final class InitializationException extends Exception {
        public final int audioTrackState;

        public InitializationException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize) {
            super("AudioTrack init failed: " + audioTrackState + ", Config(" + sampleRate + ", " + channelConfig + ", " + bufferSize + ")");
            this.audioTrackState = audioTrackState;
        }
    }

    public static final class WriteException extends Exception {
        public final int errorCode;

        public WriteException(int errorCode) {
            super("AudioTrack write failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }

    private AudioTrack() {
    }
}
