/*
 * Gets a video's streams from the ups service, whose entries carry their own m3u8_url, so no type
 * mapping is needed. The request is stamped with the current time in seconds. An error object in
 * the reply becomes a JSONException carrying its note, and each stream that has a url goes through
 * createVideoItem.
 */
package com.bravebex.remote.services.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the stream list of the ups service, which gives each stream's m3u8 url itself. Streams
 * without one are skipped.
 */
public class YoukuStreamFetcherV2 extends YoukuStreamFetcher {
    private static final String UPS_URL = "https://ups.youku.com/ups/get.json?vid=%s&ccode=0401&client_ts=%d";

    @Override
    public List<VideoItem> getStreams(final String videoId) throws JSONException {
        final String response = YoukuRequests.HttpGetRequest(
                String.format(Locale.ENGLISH, UPS_URL, videoId, System.currentTimeMillis() / 1000));
        if (response == null) {
            return null;
        }
        final JSONObject data = new JSONObject(response).getJSONObject("data");
        // The service error is thrown rather than returned as an empty list, so callers see why no
        // streams came; without a note the message is "ups error".
        if (data.has("error")) {
            throw new JSONException(data.getJSONObject("error").optString("note", "ups error"));
        }
        final JSONArray streams = data.getJSONArray("stream");
        final List<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < streams.length(); i++) {
            final JSONObject streamInfo = streams.getJSONObject(i);
            final String url = streamInfo.optString("m3u8_url", "");
            if (url.isEmpty()) {
                continue;
            }
            final VideoItem item = createVideoItem(streamInfo, videoId, url);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
