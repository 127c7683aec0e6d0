/*
 * Builds renderers synchronously on the calling thread: a MediaPlayer for uri and, when audioUri
 * is set, one for the audio file, then hands both to the player. Any failure releases what was
 * made and is reported through onRenderersError, so the player never gets a half-built pair.
 */
package com.bravebex.media.exoplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Renderers for a plain media file (mp4, webm ...), with an optional separate audio file.
 */
public class ExtractorRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final Uri audioUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, Uri audioUri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.audioUri = audioUri;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        MediaPlayer video = null;
        MediaPlayer audio = null;
        try {
            video = createRenderer(context, userAgent, uri);
            if (audioUri != null) {
                audio = createRenderer(context, userAgent, audioUri);
            }
        } catch (IOException | RuntimeException e) {
            // createRenderer releases its own player when it fails, so only an already-built video
            // renderer is left to release here.
            if (video != null) {
                video.release();
            }
            player.onRenderersError(e);
            return;
        }
        player.onRenderers(video, audio);
    }

    @Override
    public void cancel() {
        // Renderers are built synchronously, nothing is left to cancel.
    }

    /**
     * A player for uri, requested with userAgent.
     */
    static MediaPlayer createRenderer(Context context, String userAgent, Uri uri) throws IOException {
        final MediaPlayer renderer = new MediaPlayer();
        renderer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        final Map<String, String> headers = new HashMap<>();
        // The user agent is sent as a request header on the media fetches.
        headers.put("User-Agent", userAgent);
        try {
            renderer.setDataSource(context, uri, headers);
        } catch (IOException | RuntimeException e) {
            // Released before rethrowing so a failed call leaves no player for the caller to own.
            renderer.release();
            throw e;
        }
        return renderer;
    }
}
