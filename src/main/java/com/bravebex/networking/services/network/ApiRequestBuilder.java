/*
 * Builds and runs an HTTP request against a root URL through chained setters. Path segments, query
 * parameters, headers, verb, bearer token and body are collected on the instance, then execute
 * calls getUrl to assemble the address and doQuery to send it through the IFetcher. Each setter
 * adds to the state left by earlier calls, so one instance describes one request. A failure while
 * fetching comes back as a 503 response rather than as an exception.
 */
package com.bravebex.networking.services.network;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.network.FetchRequest;
import com.bravebex.infrastructure.network.FetchResponse;
import com.bravebex.infrastructure.network.IFetcher;
import com.bravebex.infrastructure.network.INetworkConfiguration;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.networking.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class ApiRequestBuilder {
    protected ArrayList<String> resources;
    protected final String rootUrl;
    public static final String POST = "POST";
    public static final String HEAD = "HEAD";
    public static final String GET = "GET";
    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";
    protected String userIdToken;
    protected Bundle headers;
    protected String verb;
    /**
     * A Hashtable, so keys and values must be non-null (put throws NullPointerException
     * otherwise), and query parameters come out in hash order rather than the order they were
     * added.
     */
    protected Dictionary<String, String> parameters;
    protected String postData;
    private final IFetcher fetcher;
    protected ApiRequestBuilder(INetworkConfiguration networkConfiguration, IFetcher fetcher) {
        this.resources = new ArrayList<>(1);
        // Requests default to GET with no body and no token, and headers start empty.
        this.verb = "GET";
        this.userIdToken = null;
        this.postData = null;
        this.headers = new Bundle(1);
        this.parameters = new Hashtable(0);

        this.rootUrl = networkConfiguration.getRootUrl();
        this.fetcher = fetcher;
    }

    public static ApiRequestBuilder create(@NonNull final INetworkConfiguration networkConfiguration, @NonNull final IFetcher fetcher) {
        return new ApiRequestBuilder(networkConfiguration, fetcher);
    }

    /**
     * Builds a request for an absolute URL: the URL becomes the root, the share URL is empty,
     * fetching goes through the shared NoCertificateCheckFetcher instance, and the Content-type
     * header is already set to JSON.
     */
    public static ApiRequestBuilder createJson(final String url) {
        return new ApiRequestBuilder(new INetworkConfiguration() {
            @Override
            public @NotNull String getRootUrl() {
                return url;
            }

            @Override
            public @NotNull String getShareUrl() {
                return "";
            }
        }, NoCertificateCheckFetcher.Companion.getInstance()).contentJson();
    }

    public ApiRequestBuilder forResource(String resource) {
        this.resources.add(resource);
        return this;
    }

    public ApiRequestBuilder withUserToken(String userIdToken) {
        this.userIdToken = userIdToken;
        return this;
    }

    public ApiRequestBuilder verb(String method) {
        this.verb = method;
        return this;
    }

    public ApiRequestBuilder withHeader(String key, String value) {
        this.headers.putString(key, value);
        return this;
    }

    public ApiRequestBuilder withParameter(String key, String value) {
        this.parameters.put(key, value);
        return this;
    }

    /**
     * Null or empty values are dropped, so sort "" adds nothing here, while withParameter would
     * add an empty sort parameter.
     */
    public ApiRequestBuilder withOptionalParameter(String key, String value) {
        if (value != null && !value.isEmpty()) {
            this.parameters.put(key, value);
            return this;
        } else {
            return this;
        }
    }

    public ApiRequestBuilder contentJson() {
        this.headers.putString("Content-type", "application/json");
        return this;
    }

    public ApiRequestBuilder withJsonBodyFromBundle(Bundle data) {
        this.postData = JsonUtils.INSTANCE.serializeToJson(data);
        return this;
    }

    /**
     * A null argument leaves any earlier body in place; otherwise the last body setter called
     * wins. The Gson instance uses default settings.
     */
    public ApiRequestBuilder withObjectBody(Object data) {
        if (data != null) {
            this.postData = this.getGson().toJson(data);
        }

        return this;
    }

    public ApiRequestBuilder withJsonBody(JsonObject jsonObject) {
        if (jsonObject != null) {
            this.postData = jsonObject.toString();
        }

        return this;
    }

    public ApiRequestBuilder withJsonBody(JsonArray jsonArray) {
        if (jsonArray != null) {
            this.postData = jsonArray.toString();
        }

        return this;
    }

    public String getUrl() {
        // Each resource is appended as its own encoded path segment, so
        // forResource("users").forResource("a b") on a root ending in /api yields
        // .../api/users/a%20b.
        Uri.Builder uriBuilder = Uri.parse(this.rootUrl).buildUpon();
        Iterator<String> iterator = this.resources.iterator();

        String key;
        while(iterator.hasNext()) {
            key = iterator.next();
            uriBuilder.appendPath(key);
        }

        // The Authorization header is set here rather than in withUserToken, so it takes effect
        // only when getUrl runs; execute calls getUrl before doQuery reads the headers, which
        // keeps that order.
        if (this.userIdToken != null) {
            this.headers.putString("Authorization", "Bearer " + this.userIdToken);
        }

        Enumeration<String> keys = this.parameters.keys();

        while(keys.hasMoreElements()) {
            key = keys.nextElement();
            uriBuilder.appendQueryParameter(key, this.parameters.get(key));
        }

        return uriBuilder.build().toString();
    }

    public FetchResponse execute() {
        String url = this.getUrl();
        return this.doQuery(url, this.postData, this.headers, this.verb);
    }

    public ApiRequestBuilder withCollectionParameters(ApiCollectionParameters collection) {
        if (collection == null) {
            return this;
        } else {
            this.withOptionalParameter("fields", collection.fields);
            this.withOptionalParameter("sort", collection.sort);
            this.withOptionalParameter("filter", collection.filter);
            // Only positive values are sent: page 2 with perPage -1 adds page=2 and omits
            // per_page, as happens with the -1 that fromBundle gives for a missing key.
            Integer page = collection.getPage();
            if (page > 0) {
                this.parameters.put("page", page.toString());
            }

            Integer limit = collection.getPerPage();
            if (limit > 0) {
                this.parameters.put("per_page", limit.toString());
            }

            return this;
        }
    }

    /**
     * Any exception from the fetcher is logged and turned into a response with status 503 and an
     * empty body, so callers check the status code rather than catching exceptions.
     */
    protected FetchResponse doQuery(final String url, final String postData, final Bundle extraHeaders, final String method) {
        FetchRequest request = new FetchRequest(method, url, postData, bundleToMap(extraHeaders));

        FetchResponse response;
        try {
            response = fetcher.fetch(request);
        } catch (Exception e) {
            FdLog.w(TAG, e);
            response = new FetchResponse(request,  "", 503, null, null);
        }

        return response;
    }

    /**
     * Headers are only ever stored with putString, so getString returns each value as it was set.
     */
    private static HashMap<String, String> bundleToMap(Bundle bundle) {
        HashMap<String, String> map = new HashMap<>(bundle.size());

        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }


    private static final String TAG = "ApiRequestBuilder";
    private Gson gson = null;
    /**
     * Created on first use and reused for later object bodies.
     */
    private Gson getGson() {
        if(gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
        }
        return gson;
    }
}
