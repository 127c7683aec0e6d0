/*
 * Reply with a page of bookmarks, the collection parameters that produced it, and a total count.
 * No constructor passes a Bundle, so it is always null.
 */
package com.bravebex.networking.events;

import com.bravebex.networking.services.data.BookmarkData;
import com.bravebex.networking.services.network.ApiCollectionParameters;

import java.util.ArrayList;

public class BookmarksReceivedEvent extends SocialBaseEvent {
    private final ArrayList<BookmarkData> bookmarks;
    private final ApiCollectionParameters parameters;
    private final int total;

    public BookmarksReceivedEvent(int identity, int status, final ArrayList<BookmarkData> bookmarks, final ApiCollectionParameters parameters, int total) {
        super(identity, status);
        this.bookmarks = bookmarks;
        this.parameters = parameters;
        this.total = total;
    }

    /**
     * Leaves total at 0.
     */
    public BookmarksReceivedEvent(int identity, int status, final ArrayList<BookmarkData> bookmarks, final ApiCollectionParameters parameters) {
        this(identity, status, bookmarks, parameters, 0);
    }

    public ArrayList<BookmarkData> getBookmarks() {
        return bookmarks;
    }

    public ApiCollectionParameters getParameters() {
        return parameters;
    }

    public int getTotal() {
        return total;
    }
}
