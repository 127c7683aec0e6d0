package com.bravebex.media.exoplayer;

import android.content.Context;

/**
 * Renderers for a DASH manifest. The platform player has no DASH support, so the build reports
 * an UnsupportedOperationException through the player (keys would come from drmCallback).
 */
public class DashRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;
    private final WidevineTestMediaDrmCallback drmCallback;

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineTestMediaDrmCallback drmCallback) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        player.onRenderersError(new UnsupportedOperationException("DASH is not supported: " + url));
    }

    @Override
    public void cancel() {
    }
}
