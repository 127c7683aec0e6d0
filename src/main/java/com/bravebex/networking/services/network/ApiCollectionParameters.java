/*
 * Immutable paging, field selection, sort and filter settings for a collection request, which
 * ApiRequestBuilder.withCollectionParameters turns into query parameters.
 */
package com.bravebex.networking.services.network;

import android.os.Bundle;

public class ApiCollectionParameters {
    /**
     * The fields are protected so ApiRequestBuilder, in the same package, can read fields, sort
     * and filter directly.
     */
    protected final int page;
    protected final int perPage;
    protected final String fields;
    protected final String sort;
    protected final String filter;

    /**
     * A missing page or per_page key defaults to -1 and a missing string to null, and the builder
     * skips both, so an empty Bundle adds no query parameters; extras itself must not be null.
     */
    public static ApiCollectionParameters fromBundle(Bundle extras) {
        return new ApiCollectionParameters(
                extras.getInt("page", -1),
                extras.getInt("per_page", -1),
                extras.getString("fields"),
                extras.getString("sort"),
                extras.getString("filter")
        );
    }

    public ApiCollectionParameters(int page, int perPage) {
        this(page, perPage, null, null, null);
    }

    public ApiCollectionParameters(int page, int perPage, String fields) {
        this(page, perPage, fields, null, null);
    }

    public ApiCollectionParameters(int page, int perPage, String fields, String sort) {
        this(page, perPage, fields, sort, null);
    }

    public ApiCollectionParameters(int page, int perPage, String fields, String sort, String filter) {
        this.page = page;
        this.perPage = perPage;
        this.fields = fields;
        this.sort = sort;
        this.filter = filter;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }

    public String getFields() {
        return fields;
    }

    public String getSort() {
        return sort;
    }

    public String getFilter() {
        return filter;
    }
}
