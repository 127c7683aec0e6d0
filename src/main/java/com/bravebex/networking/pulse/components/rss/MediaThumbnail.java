package com.bravebex.networking.pulse.components.rss;

import android.net.Uri;

/**
 * A media:thumbnail of a feed item; width is 0 when the feed gives none.
 */
public class MediaThumbnail {
    public final Uri url;
    public final int width;
    public final int height;

    public MediaThumbnail(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
