/*
 * Plain data holder for one feed entry, identified by a video id fixed at construction and filled
 * in afterwards through setters. Most accessors store and return values as given, with no checks
 * or copies. Two methods derive values instead: getUsersCount turns the users array into a count,
 * and getReactionsAmounts lays the reactions map out as an array ordered by the emotion tags in
 * DomainConstants, so each index means the same tag across items.
 */
package com.bravebex.networking.model;

import com.bravebex.networking.data.DomainConstants;
import com.bravebex.networking.services.models.sources.SourceModel;

import java.util.HashMap;
import java.util.List;

public class FeedItem {
    private String videoId;
    private String title;
    private String icon;
    private long duration;
    private String ownerFacebookId;
    private String[] users;
    private String description;
    /**
     * Kept apart from comments; nothing here keeps this count in step with that list's size.
     */
    private int commentsCount;
    private long viewCount;
    /**
     * Set independently of the reactions map and never computed from it.
     */
    private int reactionCount;
    /**
     * Stored separately from connections and not derived from that list, so the two may differ.
     */
    private int totalConnectionCount;
    private List<CommentModel> comments;
    private List<ProfileItem> connections;
    private String myReaction;
    private long time;
    /**
     * Reaction counts keyed by tag string; may stay null, which getReactionsAmounts treats as all
     * zeros.
     */
    private HashMap<String, Long> reactions;

    private SourceModel source;
    private boolean bookmarkedByMe;
    private String[] metaTags;
    private String author;
    private long pubDate;
    private String resourceType;
    private String url;


    /**
     * The video id is set only here; the class has no setter for it, so it cannot change after
     * construction.
     */
    public FeedItem(final String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Returns the stored array itself, so a caller's edits change this item and what getUsersCount
     * reports.
     */
    public String[] getUsers() {
        return users;
    }

    public void setUsers(String[] users) {
        this.users = users;
    }

    public HashMap<String, Long> getReactions() {
        return reactions;
    }

    public void setReactions(HashMap<String, Long> reactions) {
        this.reactions = reactions;
    }

    public boolean isBookmarkedByMe() {
        return bookmarkedByMe;
    }

    public void setBookmarkedByMe(boolean bookmarkedByMe) {
        this.bookmarkedByMe = bookmarkedByMe;
    }

    public SourceModel getSource() {
        return source;
    }

    public void setSource(SourceModel source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String[] getMetaTags() {
        return metaTags;
    }

    public void setMetaTags(String[] metaTags) {
        this.metaTags = metaTags;
    }

    /**
     * Returns 0 when users is null rather than failing; otherwise the array length, so a
     * two-element array gives 2.
     */
    public long getUsersCount() {
        return users == null ? 0 : users.length;
    }

    public String getOwnerFacebookId() {
        return ownerFacebookId;
    }

    public void setOwnerFacebookId(final String ownerFacebookId) {
        this.ownerFacebookId = ownerFacebookId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReactionCount() {
        return reactionCount;
    }

    public void setReactionCount(int reactionCount) {
        this.reactionCount = reactionCount;
    }

    public int getTotalConnectionCount() {
        return totalConnectionCount;
    }

    public void setTotalConnectionCount(int totalConnectionCount) {
        this.totalConnectionCount = totalConnectionCount;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }

    public List<ProfileItem> getConnections() {
        return connections;
    }

    public void setConnections(List<ProfileItem> connections) {
        this.connections = connections;
    }

    public String getMyReaction() {
        return myReaction;
    }

    public void setMyReaction(String myReaction) {
        this.myReaction = myReaction;
    }

    /**
     * Builds a new array on each call, one slot per emotion tag in DomainConstants order; slot i
     * holds the map count for tag i, and tags absent from the map, or a null map, leave 0. Map
     * keys that are not tags are ignored. For example, with three tags and a map holding only the
     * second tag mapped to 5, the result is [0, 5, 0].
     */
    public int[] getReactionsAmounts() {
        final int[] reactionsAmounts = new int[DomainConstants.INSTANCE.getEMOTIONS_TAGS().length];

        if (reactions != null) {
            for (int i = 0; i < DomainConstants.INSTANCE.getEMOTIONS_TAGS().length; i++) {

                final String reaction = DomainConstants.INSTANCE.getEMOTIONS_TAGS()[i];
                if (reactions.containsKey(reaction)) {
                    // Counts are stored as long but narrowed to int here, so a value beyond the
                    // int range wraps.
                    reactionsAmounts[i] = reactions.get(reaction).intValue();
                }
            }
        }

        return reactionsAmounts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
