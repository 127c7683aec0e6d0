// Stand-in for com.google.android.exoplayer.audio.AudioCapabilitiesReceiver (ExoPlayer 1.x): only
// the listener for audio capability changes. The receiver is not rebuilt.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private AudioCapabilitiesReceiver() {
    }
}
