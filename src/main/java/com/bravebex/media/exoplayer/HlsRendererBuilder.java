package com.bravebex.media.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Renderers for an HLS playlist (m3u8); the platform player reads the playlist and its segments.
 */
public class HlsRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        final MediaPlayer video;
        try {
            video = ExtractorRendererBuilder.createRenderer(context, userAgent, Uri.parse(url));
        } catch (IOException | RuntimeException e) {
            player.onRenderersError(e);
            return;
        }
        player.onRenderers(video, null);
    }

    @Override
    public void cancel() {
        // Renderers are built synchronously, nothing is left to cancel.
    }
}
