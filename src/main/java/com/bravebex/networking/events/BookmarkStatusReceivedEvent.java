/*
 * Reply to a BookmarksRequestEvent that holds one boolean flag together with the request it
 * answers, so a receiver can tell which video the flag is for.
 */
package com.bravebex.networking.events;

public class BookmarkStatusReceivedEvent extends SocialBaseEvent {
    private final boolean bookmarkCheckedState;
    private final BookmarksRequestEvent request;

    /**
     * Status defaults to STATUS_LOADED. No Bundle is passed here, so getBundle returns null.
     */
    public BookmarkStatusReceivedEvent(final BookmarksRequestEvent request, int identity, final boolean bookmarkCheckedState) {
        this(request, identity, STATUS_LOADED, bookmarkCheckedState);
    }

    public BookmarkStatusReceivedEvent(final BookmarksRequestEvent request, int identity, int status, final boolean bookmarkCheckedState) {
        super(identity, status);
        this.bookmarkCheckedState = bookmarkCheckedState;
        this.request = request;
    }

    public boolean isBookmarkCheckedState() {
        return bookmarkCheckedState;
    }

    public BookmarksRequestEvent getRequest() {
        return request;
    }
}
