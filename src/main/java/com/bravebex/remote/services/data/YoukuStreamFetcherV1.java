/*
 * Turns a video id into playable streams. It asks the play service for the video's stream list,
 * maps each stream's type through YoukuRequests.videoTypeMap, and builds an m3u8 playlist url from
 * the mapped type. Each kept stream goes with its url to createVideoItem from YoukuStreamFetcher,
 * and non-null results are collected in the order the service lists them.
 */
package com.bravebex.remote.services.data;

import com.bravebex.infrastructure.FdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the stream list of the play service and builds one m3u8 playlist url per stream type that
 * YoukuRequests.videoTypeMap knows; other stream types are skipped.
 */
public class YoukuStreamFetcherV1 extends YoukuStreamFetcher {
    private static final String PLAY_INFO_URL = "https://play.youku.com/play/get.json?vid=%s&ct=12";
    private static final String PLAYLIST_URL = "https://pl.youku.com/playlist/m3u8?vid=%s&type=%s&keyframe=1";

    @Override
    public List<VideoItem> getStreams(final String videoId) throws JSONException {
        final String response = YoukuRequests.HttpGetRequest(String.format(Locale.ENGLISH, PLAY_INFO_URL, videoId));
        // A null response from YoukuRequests.HttpGetRequest is passed on as null, which callers
        // can tell apart from an empty list of streams.
        if (response == null) {
            return null;
        }
        // A reply without data.stream throws JSONException out of getStreams.
        final JSONArray streams = new JSONObject(response).getJSONObject("data").getJSONArray("stream");
        final List<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < streams.length(); i++) {
            final JSONObject streamInfo = streams.getJSONObject(i);
            final String playlistType = YoukuRequests.videoTypeMap.get(streamInfo.optString("stream_type"));
            if (playlistType == null) {
                FdLog.d(TAG, "skipped stream type " + streamInfo.optString("stream_type"));
                continue;
            }
            final VideoItem item = createVideoItem(streamInfo, videoId,
                    String.format(Locale.ENGLISH, PLAYLIST_URL, videoId, playlistType));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
