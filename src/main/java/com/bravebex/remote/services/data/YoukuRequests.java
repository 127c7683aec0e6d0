/*
 * Builds Youku open API requests for keyword searches, playlist contents and a user's playlists,
 * and parses the JSON replies into video descriptions. Each listing method adds the client id and
 * count as query parameters and calls Tools.fetchData. It parses the reply only on a 2xx status
 * and otherwise returns an empty list. HttpGetRequest is a standalone GET helper that returns the
 * body as text.
 */
package com.bravebex.remote.services.data;

import android.support.annotation.NonNull;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.data.IllegalResourceUidFormatException;
import com.bravebex.networking.data.SocialResources;
import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoukuRequests {
    private static final String logTag = YoukuRequests.class.getSimpleName();
    private static final String APP_KEY = "YOUR_YOUKU_CLIENT_ID";
    private static final String VIDEOS_BY_KEYWORD_URL = "https://openapi.youku.com/v2/searches/video/by_keyword.json";
    private static final String VIDEOS_BY_PLAYLIST_URL = "https://openapi.youku.com/v2/playlists/videos.json";
    private static final String PLAYLISTS_BY_USER_URL = "https://openapi.youku.com/v2/playlists/by_user.json";
    /**
     * Maps three stream type keys to shorter labels. Its initial capacity of 5 leaves room beyond
     * those entries.
     */
    public static final HashMap<String, String> videoTypeMap;

    static {

        videoTypeMap = new HashMap<>(5);
        videoTypeMap.put("mp4hd", "mp4");
        videoTypeMap.put("mp4hd2", "hd2");
        videoTypeMap.put("mp4hd3", "hd3");

    }

    @SuppressWarnings("unused")
    public static List<RemoteVideoItemDescription> getVideosByKeyword(@NonNull String keyword, int count, int type) {
        if (type == 3 || type == 4 || type == 2) {
            keyword = "全景视频" + keyword;
        }
        FdLog.i(logTag, "get videos by keyword " + keyword);
        try {
            // If encoding fails, the raw keyword is appended to the URL unchanged.
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FdLog.e(logTag, e);
        }
        List<RemoteVideoItemDescription> videos = new ArrayList<>();

        StringBuilder url = new StringBuilder();
        url.append(VIDEOS_BY_KEYWORD_URL);
        url.append("?client_id=").append(APP_KEY);
        url.append("&keyword=").append(keyword);
        url.append("&count=").append(count);
        FdLog.d(logTag, "url: " + url.toString());
        QueryResult res = Tools.fetchData(url.toString(), null, null);
        if (res != null) {
            if (res.code / 100 == 2) {
                try {
                    JSONObject obj = new JSONObject(res.data);
                    JSONArray list = obj.getJSONArray("videos");
                    int skipped = 0;
                    JSONObject jsonEntity;
                    for (int i = 0; i < list.length(); i++) {
                        jsonEntity = list.getJSONObject(i);
                        if ((type == 3 || type == 4 || type == 2) && jsonEntity.optInt("is_panorama", 1) == 0) {
                            skipped++;
                        } else {
                            // parseVideo never returns null, so a result with bad fields is still
                            // added, only partly filled.
                            videos.add(parseVideo(list.getJSONObject(i)));
                        }
                    }
                    if (skipped > 0)
                        FdLog.d(logTag, "skipped videos as non panoramic: " + skipped);
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            }
        }
        return videos;
    }

    public static List<RemoteVideoItemDescription> getVideosByPlaylistId(String playlistId, int count) {
        List<RemoteVideoItemDescription> videos = new ArrayList<>();

        FdLog.i(logTag, "get videos for playlist" + playlistId);

        StringBuilder url = new StringBuilder();
        url.append(VIDEOS_BY_PLAYLIST_URL);
        url.append("?client_id=").append(APP_KEY);
        url.append("&playlist_id=").append(playlistId);
        url.append("&count=").append(count);
        FdLog.d(logTag, "url: " + url.toString());
        QueryResult res = Tools.fetchData(url.toString(), null, null);
        if (res != null) {
            if (res.code / 100 == 2) {
                try {
                    JSONObject obj = new JSONObject(res.data);
                    JSONArray list = obj.getJSONArray("videos");
                    for (int i = 0; i < list.length(); i++) {
                        videos.add(parseVideo(list.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            }
        }
        return videos;
    }

    /**
     * Keeps only playlists whose title starts with the prefix chosen by filterType: 1 "3D", 2
     * "360", 3 "180", 4 "270". Any other value keeps only titles that start with four backspace
     * characters.
     */
    public static List<RemoteVideoItemDescription> getPlaylistsForUser(String userId, int count, int filterType) {
        List<RemoteVideoItemDescription> playlists = new ArrayList<>();
        FdLog.i(logTag, "get playlists for user" + userId);

        StringBuilder url = new StringBuilder();
        url.append(PLAYLISTS_BY_USER_URL);
        url.append("?client_id=").append(APP_KEY);
        url.append("&user_id=").append(userId);
        url.append("&count=").append(count);
        FdLog.d(logTag, "url: " + url.toString());
        QueryResult res = Tools.fetchData(url.toString(), null, null);
        if (res != null) {
            if (res.code / 100 == 2) {
                try {
                    JSONObject obj = new JSONObject(res.data);
                    JSONArray list = obj.getJSONArray("playlists");
                    for (int i = 0; i < list.length(); i++) {
                        RemoteVideoItemDescription rvi = parsePlaylistVideo(list.getJSONObject(i));
                        String titlePrefix = "\b\b\b\b";
                        switch (filterType) {
                            case 1:
                                titlePrefix = "3D";
                                break;
                            case 2:
                                titlePrefix = "360";
                                break;
                            case 3:
                                titlePrefix = "180";
                                break;
                            case 4:
                                titlePrefix = "270";
                                break;
                        }
                        if (rvi.getTitle() != null && rvi.getTitle().startsWith(titlePrefix)) {
                            playlists.add(rvi);
                        }
                    }

                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            }
        }
        return playlists;
    }

    /**
     * Fills the scheme id, thumbnail and title in order. The first missing field stops the
     * filling, but the object is still returned with the fields set so far.
     */
    private static RemoteVideoItemDescription parseVideo(JSONObject obj) {
        RemoteVideoItemDescription video = new RemoteVideoItemDescription();
        try {
            video.setSchemeId(SocialResources.encodeResource(SocialResources.TYPE_YOUKU, obj.getString("id")));
            video.setIcon(obj.getString("thumbnail"));
            video.setTitle(obj.getString("title"));
        } catch (JSONException | IllegalResourceUidFormatException e) {
            FdLog.e(logTag, e);
        }
        return video;
    }

    /**
     * Same as parseVideo, except the title comes from the "name" field.
     */
    private static RemoteVideoItemDescription parsePlaylistVideo(JSONObject obj) {
        RemoteVideoItemDescription video = new RemoteVideoItemDescription();
        try {
            video.setSchemeId(SocialResources.encodeResource(SocialResources.TYPE_YOUKU, obj.getString("id")));
            video.setIcon(obj.getString("thumbnail"));
            video.setTitle(obj.getString("name"));
        } catch (JSONException | IllegalResourceUidFormatException e) {
            FdLog.e(logTag, e);
        }
        return video;
    }

    /**
     * Returns the body as one string, or null on an IOException. readLine strips line breaks, so
     * the lines are joined with no separators.
     */
    public static String HttpGetRequest(final String url) {
        FdLog.d(logTag, url);
        BufferedReader bufferedReader = null;
        StringBuilder response = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestProperty("Connection", "close");
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            response = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            response = null;
            FdLog.e(logTag, e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    FdLog.e(logTag, e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return response != null ? response.toString() : null;
    }
}
