// Stand-in for com.google.android.exoplayer.ExoPlayer (ExoPlayer 1.x): the playback states. The
// media renderer is not rebuilt.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
