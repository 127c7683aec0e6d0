/*
 * Request for the bookmarks of one video, which adds a video id and collection parameters to the
 * base request fields.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.services.network.ApiCollectionParameters;

public class BookmarksRequestEvent extends AbstractRequestEvent {
    /**
     * 130 is above every code in SocialRequestEvent, whose highest is 42.
     */
    public final static int REQUEST_BOOKMARKS = 130;

    private final ApiCollectionParameters collectionParameters;
    private final String videoId;

    public BookmarksRequestEvent(final int requestMean, int requestIdentity, String videoId, final Bundle bundle, final ApiCollectionParameters collectionParameters) {
        super(requestMean, requestIdentity, bundle);
        this.collectionParameters = collectionParameters;
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public ApiCollectionParameters getCollectionParameters() {
        return collectionParameters;
    }
}
