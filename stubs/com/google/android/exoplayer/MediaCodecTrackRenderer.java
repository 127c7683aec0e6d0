// Stand-in for com.google.android.exoplayer.MediaCodecTrackRenderer (ExoPlayer 1.x): only its
// decoder initialization error. The renderer is not rebuilt.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {
    public static class DecoderInitializationException extends Exception {
        /** The name of the decoder that failed, or null when none was found. */
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, String decoderName) {
            super(message, cause);
            this.decoderName = decoderName;
        }
    }
}
