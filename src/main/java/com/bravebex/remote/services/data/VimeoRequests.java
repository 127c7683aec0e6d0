/*
 * Looks up playable stream URLs for a Vimeo video and lists Vimeo videos by channel or keyword.
 * getStreams first runs a cached script from the algorithm loader through a script engine. When no
 * script exists or the script fails, it falls back to scraping the public player page with regular
 * expressions. The listing methods call the Vimeo REST API with a bearer token held in the
 * accessToken field and mirrored in VimeoSessionKeeper. On an auth failure a listing method
 * fetches a new token through the client-credentials flow and retries once.
 */
package com.bravebex.remote.services.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.bravebex.dynamicengine.DownloadCommandHandler;
import com.bravebex.dynamicengine.DynamicScriptEngine;
import com.bravebex.dynamicengine.ErrorExecutionResult;
import com.bravebex.dynamicengine.JavascriptEvaluator;
import com.bravebex.dynamicengine.ScriptContent;
import com.bravebex.dynamicengine.ScriptExecutionResult;
import com.bravebex.dynamicengine.SuccessExecutionResult;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.data.IllegalResourceUidFormatException;
import com.bravebex.networking.data.SocialResources;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;
import com.bravebex.remote.RemoteVideoAccessorsAlgorithmLoader;
import com.bravebex.video.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoRequests {
    private static final String logTag = VimeoRequests.class.getSimpleName();

    /**
     * Finds the "progressive" JSON array in the player page text. The lazy match ends at the first
     * closing bracket after it.
     */
    private static Pattern progressivePattern = Pattern.compile("(\"progressive\":\\[).*?(\\])");
    /**
     * Splits the progressive array into stream blocks. Each block runs from a '{' to the first '}'
     * after it.
     */
    private static Pattern blockPattern = Pattern.compile("\\{.*?\\}");
    private static Pattern urlPattern = Pattern.compile("\"url\":\".*?\"");
    /**
     * The height match runs to the block's closing brace, so parsePlayerStreams drops that last
     * character before parsing the number.
     */
    private static Pattern heightPattern = Pattern.compile("\"height\":.*?\\}");
    private static Pattern widthPattern = Pattern.compile("\"width\":.*?,");
    private static Pattern qualityPattern = Pattern.compile("\"quality\":\".*?\"");
    private RemoteVideoAccessorsAlgorithmLoader algorithmLoader;

    /**
     * Lazily filled by loadScriptContent and kept for the life of this instance.
     */
    private ScriptContent scriptContent;

    private Context context;

    /**
     * Cached API token, filled from storage or from the network by withAccessToken and
     * requestNewAccessToken.
     */
    private String accessToken;

    public VimeoRequests(Context context, RemoteVideoAccessorsAlgorithmLoader algorithmLoader) {
        this.context = context;
        this.algorithmLoader = algorithmLoader;
    }

    /**
     * Returns null when neither the script nor the player page yields streams. Otherwise it
     * returns a list sorted by sortByQuality.
     */
    public List<VideoItem> getStreams(final String vimeoId) throws JSONException {
        ScriptContent scriptContent = loadScriptContent();
        if (scriptContent == null) {
            // No script is available for "vimeo", so this scrapes the player page instead.
            return fetchStreamsFromPlayerPage(vimeoId);
        }

        DynamicScriptEngine scriptEngine = createScriptEngine();
        HashMap<String, String> additionalData = new HashMap<>();
        // The script receives the id under the key "videoId".
        additionalData.put("videoId", vimeoId);
        ScriptExecutionResult result = scriptEngine.executeDynamicScript(scriptContent, additionalData);

        // Any error result from the engine triggers the same player-page fallback.
        if (result instanceof ErrorExecutionResult) {
            return fetchStreamsFromPlayerPage(vimeoId);
        }

        return parseVideoItems(((SuccessExecutionResult) result).getResultContext());
    }

    /**
     * Expects an object whose values are stream objects. A value missing "videoId" or "url" is
     * logged and skipped, while missing height, width or quality default to 0, 0 and "". Returns
     * null for a null or empty object.
     */
    private List<VideoItem> parseVideoItems(final JSONObject videoItems) {
        if (videoItems == null || videoItems.length() == 0) {
            return null;
        }

        final List<VideoItem> items = new ArrayList<>();
        Iterator<String> keys = videoItems.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject itemObj = videoItems.getJSONObject(key);

                String id = itemObj.getString("videoId");
                String url = itemObj.getString("url");
                int h = itemObj.optInt("height");
                int w = itemObj.optInt("width");
                String quality = itemObj.optString("quality");

                VideoItem item = new VideoItem(id, url, h, w, quality);
                items.add(item);
            } catch (JSONException e) {
                FdLog.d(logTag, "error with parsing videoItem " + e.getMessage());
            }
        }

        sortByQuality(items);
        return items;
    }

    public List<RemoteVideoItemDescription> getVideosByChannelId(final String channelId,
                                                                 final int maxCount) {
        FdLog.i(logTag, "get videos by channelId " + channelId);
        if (maxCount <= 0)
            return new ArrayList<>();

        // Requests above 100 are sent as 90 per page, so 150 becomes 90. Values from 1 to 100 pass
        // through unchanged.
        int count = maxCount > 100 ? 90 : maxCount;
        String getUrlTemplate = String.format(Locale.ENGLISH,
                "https://api.vimeo.com/channels/%s/videos?per_page=%d&access_token=%s",
                channelId, count, "%s");

        List<RemoteVideoItemDescription> result;
        // fetchVideoDescriptions throws IllegalArgumentException on a missing response or HTTP
        // 401. This is taken as a stale token: a new one is requested and the call is retried
        // once. A second failure propagates to the caller.
        try {
            result = fetchVideoDescriptions(withAccessToken(getUrlTemplate));
        } catch (IllegalArgumentException e) {
            FdLog.d(logTag, "getVideosByChannelId requestNewAccessToken because " + e.getMessage());
            requestNewAccessToken();

            result = fetchVideoDescriptions(withAccessToken(getUrlTemplate));
        }
        return result;
    }

    public List<RemoteVideoItemDescription> getVideosByKeyword(final String keyword, final int maxCount) {
        FdLog.i(logTag, "get videos by keyword " + keyword);
        if (maxCount <= 0)
            return new ArrayList<>();

        int count = maxCount > 100 ? 90 : maxCount;
        String getUrlTemplate = String.format(Locale.ENGLISH,
                "https://api.vimeo.com/videos?per_page=%d&query=%s&access_token=%s",
                count, Uri.encode(keyword).replace("%", "%%"), "%s");


        List<RemoteVideoItemDescription> result;
        try {
            result = fetchVideoDescriptions(withAccessToken(getUrlTemplate));
        } catch (IllegalArgumentException e) {
            FdLog.d(logTag, "getVideosByKeyword requestNewAccessToken because " + e.getMessage());
            requestNewAccessToken();

            result = fetchVideoDescriptions(withAccessToken(getUrlTemplate));
        }
        return result;
    }

    /**
     * Asks the loader only until a non-null script is cached. A null result is retried on the next
     * call.
     */
    private ScriptContent loadScriptContent() {
        if (scriptContent == null) {
            scriptContent = algorithmLoader.getScriptForSource("vimeo");
        }
        return scriptContent;
    }

    /**
     * Builds a fresh engine per call with a single handler, a download handler backed by the given
     * fetcher.
     */
    private static DynamicScriptEngine createScriptEngine() {
        JavascriptEvaluator scriptEvaluator = new JavascriptEvaluator();
        NoCertificateCheckFetcher networkFetcher = new NoCertificateCheckFetcher();

        ArrayList commandHandlers = new ArrayList<>(1);
        commandHandlers.add(new DownloadCommandHandler(networkFetcher));

        return new DynamicScriptEngine(commandHandlers, scriptEvaluator);
    }

    /**
     * Sorts the list in place and also returns it. Items whose quality labels are not digits
     * followed by "p" compare as equal to everything. Between two matching labels the one with the
     * larger parsed number comes first.
     */
    private List<VideoItem> sortByQuality(List<VideoItem> items) {
        if (items != null) {
            Collections.sort(items, new Comparator<Object>() {
                @Override
                public int compare(Object a1, Object a2) {
                    return compareItems((VideoItem) a1, (VideoItem) a2);
                }

                public int compareItems(VideoItem a1, VideoItem a2) {
                    if (a1 == null && a2 == null) {
                        return 0;
                    } else if (a1 == null) {
                        return Integer.MIN_VALUE;
                    } else if (a2 == null) {
                        return Integer.MAX_VALUE;
                    }

                    String q1 = a1.getQuality();
                    String q2 = a2.getQuality();
                    if (q1 == null || !q1.matches("^\\d+p$")) {
                        return 0;
                    } else if (q2 == null || !q2.matches("^\\d+p$")) {
                        return 0;
                    }

                    int i1 = Integer.parseInt(q1.substring(0, q1.length() - 2));
                    int i2 = Integer.parseInt(q2.substring(0, q2.length() - 2));
                    return i2 - i1;
                }
            });
        }

        return items;
    }

    /**
     * Persists and caches the token only when the fetch succeeds. On failure the previous value of
     * accessToken is left as it was.
     */
    private void requestNewAccessToken() {
        final String accessToken = fetchAccessTokenFromVimeo();
        if (accessToken != null) {
            VimeoSessionKeeper.saveAccessToken(context, accessToken);
            this.accessToken = accessToken;
        }
    }

    /**
     * Sends HTTP Basic auth built from the Base64 of "clientId:secret" to the client-credentials
     * endpoint. Without a context, both parts are empty strings.
     */
    private String fetchAccessTokenFromVimeo() {
        final String clientId = context == null ? "" : context.getString(R.string.vimeo_client_id);
        final String secret = context == null ? "" : context.getString(R.string.vimeo_secret);
        final String base64qry = Base64.encodeToString((clientId + ":" + secret).getBytes(), Base64.NO_WRAP);

        final Bundle headers = new Bundle();
        headers.putString("Authorization", String.format(Locale.ENGLISH, "basic %s", base64qry));
        final QueryResult authResult = Tools.fetchData("https://api.vimeo.com/oauth/authorize/client?grant_type=client_credentials", null, headers, "POST");
        if (authResult == null) {
            FdLog.e(logTag, "getAccessTokenFromVimeo, authResult is null");
            return null;
        }
        // Integer division accepts any 2xx code: for example, 201 / 100 is 2.
        if (authResult.code / 100 == 2) {
            try {
                JSONObject authData = new JSONObject(authResult.data);
                // Returns null when the response has no "access_token" field.
                return authData.optString("access_token", null);
            } catch (JSONException e) {
                FdLog.e(logTag, e.getMessage());
            }
        } else {
            FdLog.e(logTag, String.format(Locale.ENGLISH, "Vimeo Authorization Error: %d %s", authResult.code, authResult.data));
        }

        return null;
    }

    /**
     * Looks for the token in memory, then in shared preferences, and last from the network. If all
     * three fail, String.format writes the text "null" into the URL.
     */
    private String withAccessToken(final String getUrlTemplate) {
        if (accessToken == null) {
            accessToken = VimeoSessionKeeper.getAccessTokenFromStorage(context);
        }
        if (accessToken == null) {
            requestNewAccessToken();
        }
        return String.format(getUrlTemplate, accessToken);
    }


    /**
     * Returns null for a non-2xx response other than 401. A JSON error partway through returns the
     * items parsed so far. Entries that parseVideoDescription rejects are skipped.
     */
    private List<RemoteVideoItemDescription> fetchVideoDescriptions(final String url) {
        final List<RemoteVideoItemDescription> videoItems = new ArrayList<>();
        final QueryResult result;
        {
            final Bundle headers = new Bundle();
            headers.putString("Accept", "application/vnd.vimeo.*+json;version=3.2");
            result = Tools.fetchData(url, null, headers, "GET");
            // Throwing here signals the callers to refresh the token and retry.
            if (result == null || result.code == 401) {
                throw new IllegalArgumentException("error: You must provide a valid authenticated access token.");
            }
        }
        if (result.code / 100 == 2) {
            try {
                final JSONObject jsonObject = new JSONObject(result.data);
                final JSONArray videos = jsonObject.getJSONArray("data");
                for (int i = 0; i < videos.length(); i++) {
                    final JSONObject videoJson = videos.getJSONObject(i);
                    final RemoteVideoItemDescription videoItemDescription = parseVideoDescription(videoJson);
                    if (videoItemDescription != null)
                        videoItems.add(videoItemDescription);
                }
            } catch (final JSONException e) {
                FdLog.e(logTag, "invalid queryResult.data " + e.getMessage());
            }
        } else {
            FdLog.w(logTag, String.format(Locale.ENGLISH, "queryResult error, code %d, data %s", result.code, result.data));
            return null;
        }


        return videoItems;
    }

    /**
     * Returns null when a required field ("uri", "pictures.sizes", "name", "description") is
     * missing or the id cannot be encoded. The payload bundle carries the icon, the title and any
     * meta tags.
     */
    private RemoteVideoItemDescription parseVideoDescription(final JSONObject itemObj) {
        final RemoteVideoItemDescription videoItemDescription = new RemoteVideoItemDescription();
        try {
            final Bundle payloads = new Bundle();

            final String uri = itemObj.getString("uri");
            // The resource id is the last path segment of the uri, so "/videos/12345" gives
            // "12345".
            videoItemDescription.setSchemeId(SocialResources.encodeResource(SocialResources.TYPE_VIMEO, uri.substring(uri.lastIndexOf('/') + 1)));

            final JSONArray pictures = itemObj.getJSONObject("pictures").getJSONArray("sizes");
            // Starts from the last size entry and scans backwards for a strictly wider one. On
            // equal widths the later entry wins. An empty sizes array throws JSONException here.
            int maxWidth = pictures.getJSONObject(pictures.length() - 1).getInt("width");
            String icon = pictures.getJSONObject(pictures.length() - 1).getString("link");
            for (int i = pictures.length() - 1; i >= 0; i--) {
                int width = pictures.getJSONObject(i).getInt("width");
                if (width > maxWidth) {
                    icon = pictures.getJSONObject(i).getString("link");
                    maxWidth = width;
                }
            }
            if (icon.contains("?"))
                icon = icon.substring(0, icon.indexOf('?'));
            videoItemDescription.setIcon(icon);
            payloads.putString("icon", icon);

            final String title = itemObj.getString("name");
            videoItemDescription.setTitle(title);
            payloads.putString("title", title);

            final String description = itemObj.getString("description");
            videoItemDescription.setDescription(description);

            final JSONObject spatialObj = itemObj.optJSONObject("spatial");
            // Any "spatial" object marks the video as 360. Its stereo format adds a horizontal or
            // vertical 3D tag, and other formats add nothing.
            if (spatialObj != null) {
                final List<String> metaTags = new ArrayList<>();
                metaTags.add("360");

                final String stereoFormat = spatialObj.optString("stereo_format", "").trim();
                switch (stereoFormat) {
                    case "left-right":
                        metaTags.add("horizontal3d");
                        break;
                    case "top-bottom":
                        metaTags.add("vertical3d");
                        break;
                }

                videoItemDescription.setMetaTags(metaTags);
                payloads.putStringArray("metaTags", metaTags.toArray(new String[metaTags.size()]));
            }

            videoItemDescription.setPayloads(payloads);
        } catch (final JSONException e) {
            FdLog.e(logTag, "JSONException in videoItem " + e.getMessage());
            return null;
        } catch (final IllegalResourceUidFormatException e) {
            FdLog.e(logTag, "IllegalResourceUidFormatException in videoItem " + e.getMessage());
            return null;
        }


        return videoItemDescription;
    }

    /**
     * Returns null on a missing or non-2xx response, or when no streams are parsed.
     */
    private List<VideoItem> fetchStreamsFromPlayerPage(final String videoId) {
        final String getMetaDataFrom = String.format("https://player.vimeo.com/video/%s", videoId);
        final Bundle headers = new Bundle();
        headers.putString("User-Agent", "application/vnd.vimeo.*+json;version=3.2");
        final QueryResult result = Tools.fetchData(getMetaDataFrom, null, headers, "GET");
        if (result != null && result.code / 100 == 2) {
            final List<VideoItem> videoItems = parsePlayerStreams(result.data, videoId);
            if (videoItems.size() <= 0)
                return null;

            return videoItems;
        }

        return null;
    }

    /**
     * Parses the page with regular expressions instead of a JSON parser. A block without a url
     * still yields an item with a null url. Height or width that fail to parse stay at 0.
     */
    private List<VideoItem> parsePlayerStreams(final String data, final String videoId) {
        final List<VideoItem> result = new ArrayList<>();
        final Matcher progressiveMatcher = progressivePattern.matcher(data);

        if (progressiveMatcher.find()) {
            final String progressive = progressiveMatcher.group();
            final Matcher blockMatcher = blockPattern.matcher(progressive);

            while (blockMatcher.find()) {
                final String block = blockMatcher.group();
                final Matcher urlMatcher = urlPattern.matcher(block);
                final Matcher heightMatcher = heightPattern.matcher(block);
                final Matcher widthMatcher = widthPattern.matcher(block);
                final Matcher qualityMatcher = qualityPattern.matcher(block);

                String url = null;
                int height = 0;
                int width = 0;
                String quality = "";

                if (urlMatcher.find()) {
                    // Skips the 7 characters of "\"url\":\"" and drops the closing quote.
                    url = block.substring(urlMatcher.start() + 7, urlMatcher.end() - 1);
                }

                if (heightMatcher.find()) {
                    try {
                        // Skips the 9 characters of "\"height\":" and drops the trailing '}'.
                        height = Integer.parseInt(block.substring(heightMatcher.start() + 9, heightMatcher.end() - 1));
                    } catch (final Exception ignored) {
                    }
                }

                if (widthMatcher.find()) {
                    try {
                        // Skips the 8 characters of "\"width\":" and drops the trailing comma.
                        width = Integer.parseInt(block.substring(widthMatcher.start() + 8, widthMatcher.end() - 1));
                    } catch (final Exception ignored) {
                    }
                }

                if (qualityMatcher.find()) {
                    // Skips the 11 characters of "\"quality\":\"" and drops the closing quote.
                    quality = block.substring(qualityMatcher.start() + 11, qualityMatcher.end() - 1);
                }

                result.add(new VideoItem(videoId, url, height, width, quality));
            }
            sortByQuality(result);
        }

        return result;
    }
}
