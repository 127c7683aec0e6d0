package com.bravebex.networking.pulse.components.rss;

import android.net.Uri;

/**
 * A media:content or an enclosure of a feed item; medium and mimeType are "" when absent.
 */
public class MediaContent {
    public final Uri url;
    public final String medium;
    public final String mimeType;

    public MediaContent(Uri url, String medium, String mimeType) {
        this.url = url;
        this.medium = medium;
        this.mimeType = mimeType;
    }
}
