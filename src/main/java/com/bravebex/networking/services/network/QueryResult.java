/*
 * Holds an HTTP status code, response body, header map and optional URL, and lets callers read a
 * header by name through IHeaderProvider.
 */
package com.bravebex.networking.services.network;

import com.bravebex.infrastructure.network.IHeaderProvider;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class QueryResult implements IHeaderProvider {
    public final int code;
    public final String data;
    public final String url;
    public final Map<String, List<String>> header;

    public QueryResult(int code, @NotNull String data, @NotNull Map<String, List<String>> header) {
        this.code = code;
        this.data = data;
        this.header = header;
        // The shorter constructor leaves url null.
        this.url = null;
    }

    public QueryResult(int code, @NotNull String data, @NotNull Map<String, List<String>> header, String url) {
        this.code = code;
        this.data = data;
        this.header = header;
        this.url = url;
    }

    /**
     * Header names are matched ignoring case, as HTTP defines them (Android's connection map does so
     * itself, the JVM's keeps the server's spelling).
     */
    @Override
    public String getHeaderValue(@NotNull String key) {
        List<String> list = null;
        if (header != null) {
            // Every entry is scanned and the last matching key wins, so when both "ETag" and
            // "etag" are present, whichever comes later in iteration order decides; a null key
            // never matches, since equalsIgnoreCase(null) is false.
            for (Map.Entry<String, List<String>> entry : header.entrySet()) {
                if (key.equalsIgnoreCase(entry.getKey())) {
                    list = entry.getValue();
                }
            }
        }
        // Returns the first value of the matched list, or null when no key matches or its list is
        // empty.
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    @Override
    public String toString() {
        // Appends the body after Object.toString's class name and hash.
        return super.toString() +"  "+ data;
    }
}
