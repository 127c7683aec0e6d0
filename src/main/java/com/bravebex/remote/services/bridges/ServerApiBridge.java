/*
 * Fetches video lists from the configured server root on a worker thread and reports progress on
 * the event bus. Both public request methods read their parameters from the caller's Bundle, build
 * a query URL and fetch it. They turn the JSON array reply into RemoteVideoItemDescription objects
 * with parseVideoItems, and post a state event carrying 0 before the fetch, then 1 with the list
 * or 2 when no list was obtained. The composited request also mixes in items from the subclass's
 * getVideoByProvider. The shared executor must not have been dismissed, or requests are dropped
 * without any event.
 */
package com.bravebex.remote.services.bridges;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.data.DomainConstants;
import com.bravebex.networking.model.CommentModel;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;
import com.bravebex.networking.services.parsers.SourceModelParser;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply only getVideoByProvider; the executor and bus are shared by both request
 * flows, and dismiss ends further work for this instance.
 */
public abstract class ServerApiBridge implements IRemoteVideoSourceApiBridge {
    private static final String TAG = "ServerApiBridge";
    protected EventBus eventBus;
    protected ExecutorService threadExecutor;

    public ServerApiBridge(EventBus eventBus, ExecutorService threadExecutor) {
        this.eventBus = eventBus;
        this.threadExecutor = threadExecutor;
    }

    @Override
    public void requestResourcesVideolist(final Bundle bundle) {
        // Runs only if the executor is still live; otherwise nothing is posted, not even the
        // starting event.
        executeOnThread(new Runnable() {
            @Override
            public void run() {
                final String token = bundle.getString("token", null);
                final int countPerPage = bundle.getInt("per_page", -1);
                final int pageNumber = bundle.getInt("page", -1);
                final String sort = bundle.getString("sort", "-score");
                final String filter = bundle.getString("filter");
                final String fields = bundle.getString("fields");
                final int connectionLimit = bundle.getInt("connectionLimit");
                final String query = bundle.getString("query");
                final String reactions = bundle.getString("reactions");
                // Tri-state so an absent key leaves "trending" out of the query: -1 absent, 0
                // false, 1 true.
                final int trendingState;
                if (bundle.containsKey("trending")) {
                    final boolean trending = bundle.getBoolean("trending");
                    trendingState = trending ? 1 : 0;
                } else {
                    trendingState = -1;
                }
                // The same Bundle is posted now and again at the end, and is changed in between by
                // putInt("count"), so listeners that keep it will see that later change.
                eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
                List<RemoteVideoItemDescription> videos = null;
                int totalCount = -1;
                try {
                    // The Bearer header is added only for a non-empty token; otherwise the request
                    // is sent without authorization.
                    final Bundle headers = new Bundle(2);
                    headers.putString("Content-type", "application/json");
                    if (!TextUtils.isEmpty(token)) {
                        headers.putString("Authorization", "Bearer " + token);
                    }
                    final Uri.Builder uriBuilder = Uri.parse(ConstantsNetworkConfiguration.INSTANCE.getRootUrl()).buildUpon()
                            .appendPath("dive");
                    // Each parameter is appended only when it carries a value: per_page above 0,
                    // page from 0 upward, connectionLimit above 0 (its default is 0), and strings
                    // that are not empty. The sort default "-score" means sort is always sent
                    // unless the caller passes an empty string.
                    if (countPerPage > 0) {
                        uriBuilder.appendQueryParameter("per_page", String.valueOf(countPerPage));
                    }
                    if (pageNumber >= 0) {
                        uriBuilder.appendQueryParameter("page", String.valueOf(pageNumber));
                    }
                    if (!TextUtils.isEmpty(sort)) {
                        uriBuilder.appendQueryParameter("sort", sort);
                    }
                    if (!TextUtils.isEmpty(filter)) {
                        uriBuilder.appendQueryParameter("filter", filter);
                    }
                    if (!TextUtils.isEmpty(fields)) {
                        uriBuilder.appendQueryParameter("fields", fields);
                    }
                    if (connectionLimit > 0) {
                        uriBuilder.appendQueryParameter("connectionLimit", String.valueOf(connectionLimit));
                    }
                    if (!TextUtils.isEmpty(reactions)) {
                        uriBuilder.appendQueryParameter("reactions", reactions);
                    }
                    if (trendingState >= 0) {
                        final boolean isTrending = trendingState == 1;
                        uriBuilder.appendQueryParameter("trending", String.valueOf(isTrending));
                    }
                    if (!TextUtils.isEmpty(query)) {
                        uriBuilder.appendQueryParameter("q", query);
                    }
                    final String url = uriBuilder.build().toString();
                    final QueryResult result = Tools.fetchData(url, null, headers);
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        // If the total-count header cannot be parsed as an integer, the exception
                        // is caught below before parsing, so videos stays null and the final event
                        // carries 2.
                        totalCount = Integer.valueOf(result.getHeaderValue("X-Total-Count"));
                        bundle.putInt("count", Integer.valueOf(result.getHeaderValue("X-Total-Count")));
                        videos = parseVideoItems(result.data);
                    }
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                }
                // Posts 1 with the parsed list, or 2 when the fetch, header parse or JSON parse
                // failed; totalCount stays -1 on failure.
                eventBus.post(new RemoteVideoListStateChangedEvent(videos == null ? 2 : 1, bundle, videos, totalCount));
            }
        });
    }

    @Override
    public void requestCompositedVideolist(final Bundle bundle) {
        // Same guard as executeOnThread, so a dismissed bridge silently ignores the request.
        if (threadExecutor == null || threadExecutor.isShutdown() || threadExecutor.isTerminated()) {
            return;
        }
        threadExecutor.execute(() -> {
            final String query = bundle.getString("query");
            // Without a query, only a state-2 event is posted, with no starting event before it.
            if (TextUtils.isEmpty(query)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, bundle));
                return;
            }
            final int pageNumber = bundle.getInt("page", -1);
            final int countPerPage = bundle.getInt("per_page", -1);
            final int percent = bundle.getInt("providerPercent", 0);
            final String sort = bundle.getString("sort", "-score");
            final int type = bundle.getInt("type", -1);
            final String filter = bundle.getString("filter");
            final String fields = bundle.getString("fields");
            final String tag = bundle.getString("tag");
            // Number of provider items already delivered on earlier pages; read here and written
            // back to the Bundle so the next page continues after them.
            int providerOffset = bundle.getInt("providerItems", 0);
            final int serverCountPerPage;
            // Splits the page between server and provider. For example, per_page 20 and
            // providerPercent 30 give (int)(20 * 0.3f) = 6 server items, which leaves 14 slots for
            // provider items. Any percent outside 1..99 gives the whole page to the server.
            if (percent > 0 && percent < 100) {
                serverCountPerPage = (int) (countPerPage * (percent / 100f));
            } else {
                serverCountPerPage = countPerPage;
            }
            eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
            List<RemoteVideoItemDescription> videos = null;
            int totalCount = 0;
            try {
                final Uri.Builder uriBuilder = Uri.parse(ConstantsNetworkConfiguration.INSTANCE.getRootUrl()).buildUpon()
                        .appendPath("resources");
                if (pageNumber >= 0) {
                    uriBuilder.appendQueryParameter("page", String.valueOf(pageNumber));
                }
                if (serverCountPerPage > 0) {
                    uriBuilder.appendQueryParameter("per_page", String.valueOf(serverCountPerPage));
                }
                if (!TextUtils.isEmpty(sort)) {
                    uriBuilder.appendQueryParameter("sort", sort);
                }
                if (!TextUtils.isEmpty(filter)) {
                    uriBuilder.appendQueryParameter("filter", filter);
                }
                if (!TextUtils.isEmpty(fields)) {
                    uriBuilder.appendQueryParameter("fields", fields);
                }
                if (!TextUtils.isEmpty(query)) {
                    uriBuilder.appendQueryParameter("q", query);
                }
                final String url = uriBuilder.build().toString();
                // Unlike the resources list, no headers are passed to this fetch.
                final QueryResult result = Tools.fetchData(url, null, null);
                if (result != null && !TextUtils.isEmpty(result.data)) {
                    videos = parseVideoItems(result.data);
                    // Parsed after the list, so a bad header still keeps the parsed videos but
                    // leaves totalCount at 0.
                    totalCount = Integer.parseInt(result.getHeaderValue("X-Total-Count"));
                }
            } catch (Exception e) {
                FdLog.e(TAG, e);
            }
            final boolean isSafeSearch = bundle.getBoolean("IsSafeSearch", true);
            final List<RemoteVideoItemDescription> mergedVideos;
            // Provider items are fetched only when the server share is below the page size.
            // Provider results are requested at five times the page size so later pages can be
            // served by offset.
            if (countPerPage - serverCountPerPage > 0) {
                final List<RemoteVideoItemDescription> providerVideos = getVideoByProvider(query, countPerPage * 5, type, tag, isSafeSearch);
                // Adds the whole provider result size, not just the items shown, so totalCount
                // grows by the full provider count.
                totalCount += providerVideos.size();
                final List<RemoteVideoItemDescription> subList;
                // An offset at or past the end of the provider list yields an empty sublist, so
                // the page is filled from server items alone.
                if (providerOffset < providerVideos.size()) {
                    subList = providerVideos.subList(providerOffset, providerVideos.size());
                } else {
                    subList = new ArrayList<>();
                }
                mergedVideos = mergeVideoLists(videos, subList, countPerPage);
                if (videos != null) {
                    // Advances the offset by the number of provider items actually added. For
                    // example, 6 server items merged to 20 adds 14. Provider items that matched a
                    // server id update that item instead of being added, so they are not counted.
                    providerOffset += mergedVideos.size() - videos.size();
                } else {
                    providerOffset += mergedVideos.size();
                }
            } else {
                mergedVideos = videos;
            }
            bundle.putInt("providerItems", providerOffset);
            // A null result means both the server fetch and the merge produced nothing, so the
            // count is reset to 0 and state 2 is posted.
            if (mergedVideos != null) {
                bundle.putInt("count", mergedVideos.size());
                eventBus.post(new RemoteVideoListStateChangedEvent(1, bundle, mergedVideos, totalCount));
            } else {
                bundle.putInt("count", 0);
                eventBus.post(new RemoteVideoListStateChangedEvent(2, bundle));
            }
        });
    }

    /**
     * Returns null when the reply is not a JSON array, and otherwise returns a list that may be
     * empty. An item that throws, for example one missing "_id" or a lastComment without "user" or
     * "payload", is logged and skipped while the rest are kept.
     */
    private List<RemoteVideoItemDescription> parseVideoItems(String data) {
        List<RemoteVideoItemDescription> videos = null;
        try {
            final JSONArray items = new JSONArray(data);
            videos = new ArrayList<>();
            int count = items.length();
            for (int i = 0; i < count; i++) {
                try {
                    final JSONObject item = items.getJSONObject(i);
                    final RemoteVideoItemDescription video = new RemoteVideoItemDescription();
                    video.setIcon(item.optString("icon"));
                    video.setTitle(item.optString("title"));
                    video.setSchemeId(item.getString("_id"));
                    video.setViewCount(item.optInt("viewCount", 0));
                    video.setCommentCount(item.optInt("commentCount", 0));
                    video.setReactionCount(item.optInt("reactionCount", 0));
                    video.setMyReaction(item.optString("myReaction", ""));
                    // created_ts is read as seconds and stored in milliseconds, so 1500 becomes
                    // 1500000; a missing value yields 0.
                    video.setCreated(item.optLong("created_ts") * 1000);
                    video.setOwnerFacebookId(item.optString("ownerFacebookId", null));
                    video.setDescription(item.optString("description", ""));
                    video.setDuration(item.optLong("duration", 0));
                    video.setBookmarkedByMe(item.optBoolean("isBookmarkedByMe", false));
                    video.setPayloads(Tools.fromJson(item, null));

                    final List<CommentModel> comments = new ArrayList<>();
                    final JSONObject lastComment = item.optJSONObject("lastComment");
                    final JSONObject sourceData = item.optJSONObject("source");
                    if (sourceData != null) {
                        try {
                            // A source that fails to parse is dropped and the item is kept without
                            // it.
                            video.setSource(SourceModelParser.INSTANCE.parseSource(sourceData));
                        } catch (JSONException e) {
                        }
                    }
                    // At most one comment is built, from lastComment; its user and payload fields
                    // are required, but emoji defaults to an empty string.
                    if (lastComment != null) {
                        final JSONObject user = lastComment.getJSONObject("user");
                        final ProfileItem profileItem = new ProfileItem();
                        profileItem.setUid(user.getString("_id"));
                        profileItem.setUsername(user.getString("username"));
                        final String commentText = lastComment.getJSONObject("payload").getString("message");
                        final String emoji = lastComment.getJSONObject("payload").optString("emoji", "");
                        comments.add(new CommentModel(profileItem, commentText, emoji));
                    }
                    video.setComments(comments);

                    final List<ProfileItem> connections = new ArrayList<>();
                    final JSONArray connectionsResponse = item.optJSONArray("connections");
                    if (connectionsResponse != null && connectionsResponse.length() > 0) {
                        for (int p = 0; p < connectionsResponse.length(); p++) {
                            final JSONObject connection = connectionsResponse.optJSONObject(p);
                            // Entries that are not JSON objects are skipped; an object without
                            // "_id" or "username" throws and drops the whole item.
                            if (connection != null) {
                                final ProfileItem profileItem = new ProfileItem();
                                profileItem.setUid(connection.getString("_id"));
                                profileItem.setUsername(connection.getString("username"));
                                profileItem.setFirstName(connection.optString("firstName"));
                                profileItem.setLastName(connection.optString("lastName"));
                                connections.add(profileItem);
                            }
                        }
                    }

                    final List<String> metaTags = new ArrayList<>();
                    final JSONArray metaTagsResponse = item.optJSONArray("metaTags");
                    if (metaTagsResponse != null && metaTagsResponse.length() > 0) {
                        for (int p = 0; p < metaTagsResponse.length(); p++) {
                            final String metaTag = metaTagsResponse.getString(p);
                            metaTags.add(metaTag);
                        }
                    }
                    video.setMetaTags(metaTags);

                    video.setConnections(connections);
                    video.setTotalConnectionCount(item.optInt("totalConnectionCount"));
                    // One slot per entry of EMOTIONS_TAGS, in the same order, read from the
                    // "count" object by tag name; missing tags or a missing object leave 0.
                    final int[] reactionsAmounts = new int[DomainConstants.INSTANCE.getEMOTIONS_TAGS().length];
                    final JSONObject countsObject = item.optJSONObject("count");
                    if (countsObject != null) {
                        for (int p = 0; p < DomainConstants.INSTANCE.getEMOTIONS_TAGS().length; p++) {
                            reactionsAmounts[p] = countsObject.optInt(DomainConstants.INSTANCE.getEMOTIONS_TAGS()[p], 0);
                        }
                    }
                    video.setReactionsAmounts(reactionsAmounts);
                    videos.add(video);
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                }
            }
        } catch (JSONException e) {
            FdLog.e(TAG, e);
        }
        return videos;
    }

    /**
     * Keeps local (server) items first and appends remote (provider) items whose id is not already
     * present. A remote item with a matching id instead copies its title and icon onto the local
     * one. With one list null, the other is returned as is; with both null, the result is null. A
     * limit above 0 caps the result size.
     */
    private List<RemoteVideoItemDescription> mergeVideoLists(List<RemoteVideoItemDescription> localVideos,
                                                             List<RemoteVideoItemDescription> remoteVideos,
                                                             int limit) {
        if (localVideos != null && remoteVideos != null) {
            List<RemoteVideoItemDescription> newList = new ArrayList<>(localVideos);
            Map<String, RemoteVideoItemDescription> map = new HashMap<>();
            for (RemoteVideoItemDescription item : localVideos) {
                map.put(item.getId(), item);
            }
            int newListCount = newList.size();
            for (RemoteVideoItemDescription item : remoteVideos) {
                // newListCount is fixed at the local size before the loop, so this stops early
                // only when the local list alone already reaches the limit. The trim below
                // enforces the cap in the other cases.
                if (limit > 0 && newListCount >= limit) {
                    break;
                }
                RemoteVideoItemDescription cachedItem = map.get(item.getId());
                if (cachedItem != null) {
                    cachedItem.setTitle(item.getTitle());
                    cachedItem.setIcon(item.getIcon());
                } else {
                    newList.add(item);
                }
            }
            localVideos = newList;
        } else if (localVideos == null) {
            if (remoteVideos != null) {
                localVideos = remoteVideos;
            } else {
                localVideos = null;
            }
        }
        if (limit > 0 && localVideos != null && localVideos.size() > limit) {
            // subList returns a view of the merged list, not a copy.
            localVideos = localVideos.subList(0, limit);
        }
        return localVideos;
    }

    /**
     * Implemented by subclasses to return provider items for the query. The composited flow uses
     * the result's size directly.
     */
    protected abstract List<RemoteVideoItemDescription> getVideoByProvider(String query, int count, int type, String tag, boolean isSafeSearch);

    @Override
    public void dismiss() {
        FdLog.d(TAG, "dismiss");
        try {
            // After shutdown the field is nulled, so both request paths refuse new work. A second
            // call throws on the null field, and that exception is caught and logged here.
            threadExecutor.shutdown();
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        threadExecutor = null;
    }

    /**
     * Drops the runnable without notice when the executor was dismissed, shut down or terminated.
     */
    protected void executeOnThread(final Runnable runnable) {
        if (threadExecutor != null && !threadExecutor.isShutdown() && !threadExecutor.isTerminated()) {
            threadExecutor.execute(runnable);
        }
    }
}
