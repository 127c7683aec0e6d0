package com.bravebex.networking.pulse.components.rss;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS channel or an Atom feed with its items in document order. The title is "" when
 * absent; other absent values stay null.
 */
public class RSSFeed {
    public String title = "";
    public Uri link;
    public String description;
    public String icon;
    public final List<RSSItem> items = new ArrayList<>();
}
