package com.bravebex.networking.pulse.components.rss;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One item of an RSS channel or one entry of an Atom feed. Absent values stay null.
 */
public class RSSItem {
    public String title;
    public Uri link;
    public String description;
    /** content:encoded of RSS, content of Atom. */
    public String content;
    public Date pubDate;
    public String author;
    public final List<String> categories = new ArrayList<>();
    public final List<MediaThumbnail> thumbnails = new ArrayList<>();
    public MediaContent mediaContent;
    public MediaContent enclosure;
}
