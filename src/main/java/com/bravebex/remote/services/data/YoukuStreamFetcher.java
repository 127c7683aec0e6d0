/*
 * Base for fetchers that turn a Youku video id into stream items. It offers shared helpers that
 * build an item from a stream's height and width and derive a quality label from the height.
 */
package com.bravebex.remote.services.data;

import com.bravebex.infrastructure.FdLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class YoukuStreamFetcher {

    public static final String TAG = YoukuStreamFetcher.class.getSimpleName();

    public abstract List<VideoItem> getStreams(final String videoId) throws JSONException;

    /**
     * Returns null when "height" or "width" is missing.
     */
    static VideoItem createVideoItem(final JSONObject streamInfo, final String videoId, final String url) {
        try {
            int height = streamInfo.getInt("height");
            return new VideoItem(videoId,
                    url,
                    height,
                    streamInfo.getInt("width"),
                    heightToQualityLabel(height));
        } catch (JSONException e) {
            FdLog.e(TAG, e);
        }
        return null;
    }


    /**
     * Maps a pixel height to the label of the band it falls in. Each bound is exclusive, so 720
     * gives "720p", 800 gives "900p" and 399 gives "360p".
     */
    static String heightToQualityLabel(int height) {
        if (height < 400) {
            return "360p";
        } else if (height < 500) {
            return "480p";
        } else if (height < 650) {
            return "576p";
        } else if (height < 800) {
            return "720p";
        } else if (height < 1000) {
            return "900p";
        } else if (height < 1200) {
            return "1080p";
        } else if (height < 1800) {
            return "1440p";
        } else {
            return "2160p";
        }
    }
}
