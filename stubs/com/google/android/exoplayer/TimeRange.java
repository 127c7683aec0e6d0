// Stand-in for com.google.android.exoplayer.TimeRange (ExoPlayer 1.x): the type of a range of
// media time that a source has available. The media renderer is not rebuilt.
package com.google.android.exoplayer;

public interface TimeRange {
}
