/*
 * Drives one or two platform MediaPlayers behind ExoPlayer's state constants. prepare moves IDLE
 * to PREPARING and asks the RendererBuilder, which answers with onRenderers or onRenderersError.
 * onRenderers wires callbacks and prepares asynchronously, and onRendererPrepared counts
 * pendingRenderers down to READY. playWhenReady, pendingSeekMs and playbackState are shared by all
 * paths: seeks made early are stored and replayed, and start or pause reaches the renderers only
 * once all are prepared. Errors release the renderers and return to IDLE, so prepare can run
 * again; release is final.
 */
package com.bravebex.media.exoplayer;

import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player the viewer drives, with ExoPlayer's playback states and listener shape. The
 * RendererBuilder prepares the renderers (the platform's media players: one for the video and,
 * for sources that serve audio apart, one for the audio) and hands them over through
 * onRenderers; decoding itself is the platform's. Use it on a thread with a looper.
 */
public class ExoPlayerWrapper {

    /**
     * An implementation must answer buildRenderers with onRenderers or onRenderersError; cancel is
     * called from release.
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerWrapper player);

        void cancel();
    }

    /**
     * onVideoSizeChanged here always gets rotation 0 and pixel ratio 1.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * This class calls only onRendererInitializationError and onLoadError, the latter with source
     * id 0.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onLoadError(int sourceId, IOException e);

        void onDrmSessionManagerError(Exception e);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * A copy-on-write list lets a listener add or remove listeners while being notified without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private InternalErrorListener internalErrorListener;
    private InfoListener infoListener;
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;

    private MediaPlayer videoRenderer;
    private MediaPlayer audioRenderer;
    /**
     * Renderers not yet prepared: 2 with separate audio, 1 without. While above 0, duration,
     * position, seek and play are held back.
     */
    private int pendingRenderers;
    /**
     * -1 means no seek is pending; otherwise it is the target, reported as the position until the
     * video renderer completes the seek.
     */
    private long pendingSeekMs = -1;
    /**
     * Never reset, so renderers or errors arriving after release are dropped.
     */
    private boolean released;

    private int playbackState = ExoPlayer.STATE_IDLE;
    private int bufferedPercentage;
    private boolean playWhenReady;
    private Surface surface;

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Kept so renderers delivered later receive it in onRenderers.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (videoRenderer != null) {
            videoRenderer.setSurface(surface);
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Listeners are notified even when the state stays the same, so they see the new flag.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            applyPlayWhenReady();
            notifyStateChanged();
        }
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    /**
     * -1 while unknown (before the renderers are prepared, or for a live stream).
     */
    public long getDuration() {
        if (videoRenderer == null || pendingRenderers > 0) {
            return -1;
        }
        final int duration = videoRenderer.getDuration();
        // A non-positive platform duration, such as 0, becomes -1.
        return duration > 0 ? duration : -1;
    }

    public long getCurrentPosition() {
        if (pendingSeekMs >= 0) {
            return pendingSeekMs;
        }
        if (videoRenderer == null || pendingRenderers > 0) {
            return 0;
        }
        return videoRenderer.getCurrentPosition();
    }

    /**
     * Asks the builder for renderers; a call while they exist or are being built does nothing.
     */
    public void prepare() {
        if (released || playbackState != ExoPlayer.STATE_IDLE) {
            return;
        }
        // Set before calling the builder because the builders here call back synchronously, and
        // onRenderers then moves the state on to BUFFERING.
        setState(ExoPlayer.STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder with renderers whose data source is set; they are prepared
     * here. A null audio renderer means the video renderer plays the sound too.
     */
    public void onRenderers(MediaPlayer video, MediaPlayer audio) {
        // Renderers delivered after release have no owner, so they are released at once.
        if (released) {
            video.release();
            if (audio != null) {
                audio.release();
            }
            return;
        }
        videoRenderer = video;
        audioRenderer = audio;
        // For example, video plus separate audio gives 2, so READY waits for two prepared
        // callbacks.
        pendingRenderers = audio != null ? 2 : 1;
        // The surface may still be null here, and setSurface passes a later one on.
        video.setSurface(surface);
        video.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (Listener listener : listeners) {
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        video.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        video.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(ExoPlayer.STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(ExoPlayer.STATE_READY);
            }
            return false;
        });
        // The audio renderer is paused so it stops when the video ends.
        video.setOnCompletionListener(mp -> {
            if (audioRenderer != null) {
                audioRenderer.pause();
            }
            setState(ExoPlayer.STATE_ENDED);
        });
        // Only the video renderer clears the pending seek.
        video.setOnSeekCompleteListener(mp -> pendingSeekMs = -1);
        for (MediaPlayer renderer : audio != null ? new MediaPlayer[]{video, audio} : new MediaPlayer[]{video}) {
            renderer.setOnPreparedListener(mp -> onRendererPrepared());
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            renderer.setOnErrorListener((mp, what, extra) -> {
                onLoadError(new IOException("Media error " + what + " (" + extra + ")"));
                return true;
            });
        }
        setState(ExoPlayer.STATE_BUFFERING);
        try {
            // prepareAsync in a wrong state throws IllegalStateException, which releases both
            // renderers through the error path.
            video.prepareAsync();
            if (audio != null) {
                audio.prepareAsync();
            }
        } catch (IllegalStateException e) {
            onRenderersError(e);
        }
    }

    /**
     * Called by the RendererBuilder when it could not build the renderers.
     */
    public void onRenderersError(Exception e) {
        if (released) {
            return;
        }
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        fail(e);
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /**
     * exact asks for the exact frame instead of the key frame before it.
     */
    public void seekTo(long positionMs, boolean exact) {
        // Stored before the check so a seek made before preparation is replayed, in exact mode, by
        // onRendererPrepared.
        pendingSeekMs = positionMs;
        if (videoRenderer == null || pendingRenderers > 0) {
            return;
        }
        final int mode = exact ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC;
        videoRenderer.seekTo(positionMs, mode);
        if (audioRenderer != null) {
            audioRenderer.seekTo(positionMs, mode);
        }
        // Seeking after the end goes back to READY and resumes playback if playWhenReady is set.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            setState(ExoPlayer.STATE_READY);
            applyPlayWhenReady();
        }
    }

    public void release() {
        // The state is reset directly and listeners are cleared, so no final IDLE notification is
        // sent.
        rendererBuilder.cancel();
        released = true;
        releaseRenderers();
        surface = null;
        playbackState = ExoPlayer.STATE_IDLE;
        listeners.clear();
    }

    private void onRendererPrepared() {
        // With two renderers, the first callback leaves 1 and returns; the second reaches 0 and
        // continues.
        pendingRenderers--;
        if (pendingRenderers > 0) {
            return;
        }
        if (pendingSeekMs >= 0) {
            // pendingRenderers is now 0, so seekTo reaches the renderers; pendingSeekMs stays set
            // until the seek completes.
            seekTo(pendingSeekMs, true);
        }
        setState(ExoPlayer.STATE_READY);
        applyPlayWhenReady();
    }

    private void onLoadError(IOException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(0, e);
        }
        fail(e);
    }

    /**
     * Listeners hear the error before the renderers are released and the state returns to IDLE.
     */
    private void fail(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        releaseRenderers();
        setState(ExoPlayer.STATE_IDLE);
    }

    private void applyPlayWhenReady() {
        // Outside READY or BUFFERING, or while renderers are missing or unprepared, the flag is
        // only stored and is applied later by onRendererPrepared or seekTo.
        if (playbackState != ExoPlayer.STATE_READY && playbackState != ExoPlayer.STATE_BUFFERING) {
            return;
        }
        if (videoRenderer == null || pendingRenderers > 0) {
            return;
        }
        try {
            for (MediaPlayer renderer : audioRenderer != null ? new MediaPlayer[]{videoRenderer, audioRenderer} : new MediaPlayer[]{videoRenderer}) {
                if (playWhenReady) {
                    renderer.start();
                } else {
                    renderer.pause();
                }
            }
        } catch (IllegalStateException e) {
            onRenderersError(e);
        }
    }

    /**
     * Resetting the count makes the getters report unknown duration and position 0 again.
     */
    private void releaseRenderers() {
        if (videoRenderer != null) {
            videoRenderer.release();
        }
        if (audioRenderer != null) {
            audioRenderer.release();
        }
        videoRenderer = null;
        audioRenderer = null;
        pendingRenderers = 0;
    }

    private void setState(int state) {
        // Repeated states are not re-announced.
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }
}
