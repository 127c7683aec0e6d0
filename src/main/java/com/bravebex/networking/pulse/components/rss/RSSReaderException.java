package com.bravebex.networking.pulse.components.rss;

/**
 * A feed could not be read: the fetch failed (status is the HTTP status, 0 when no answer came)
 * or the document is not RSS or Atom.
 */
public class RSSReaderException extends Exception {
    private final int status;

    public RSSReaderException(int status, String message) {
        super(message);
        this.status = status;
    }

    public RSSReaderException(String message, Throwable cause) {
        super(message, cause);
        this.status = 0;
    }

    public int getStatus() {
        return status;
    }
}
