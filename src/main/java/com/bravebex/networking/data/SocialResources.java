/*
 * Converts video page URLs into typed ids of the form "source:uid", and turns those ids back into
 * a type, a uid or a provider link. fetchSchemeIdFromUrl pulls an id out of a URL with one of
 * three patterns and hands it to encodeResource. getSource, getUid and getType split a stored id,
 * and getProviderUrl builds a link from it. Every uid passes through clearResourceUid, so ids that
 * are written and ids that are read keep the same characters and length limits.
 */
package com.bravebex.networking.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialResources {
    /**
     * Greedy and anchored at a line start, so it keeps a leading run of 5 to 64 letters, digits,
     * '_', '=' or '-'. With MULTILINE, a later line can supply the uid when the first line is too
     * short.
     */
    private static final Pattern uidPattern = Pattern.compile("^([a-zA-Z0-9_=-]{5,64})", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Returns the valid leading part and logs when anything was cut, or throws when no line starts
     * with five allowed characters. Example: "dQw4w9WgXcQ?t=10" stops at '?' and returns
     * "dQw4w9WgXcQ", while "ab" throws.
     */
    public static String clearResourceUid(String resourceUid) throws IllegalResourceUidFormatException {
        Matcher matcher = uidPattern.matcher(resourceUid);
        if(matcher.find()) {
            String uid = matcher.group(1);
            if(!uid.equals(resourceUid)) {
                FdLog.e("SocialResources", "Cleared bad uid from " + resourceUid + " to " + uid);
            }
            return uid;
        }
        throw new IllegalResourceUidFormatException();
    }

    /**
     * The uid is cleaned first, so an unusable uid throws before any string is built. Any type
     * code other than the five known ones, TYPE_UNKNOWN included, gets the "unknown" prefix.
     * Example: TYPE_VIMEO with "76979871" gives "vimeo:76979871".
     */
    public static String encodeResource(int type, String uid) throws IllegalResourceUidFormatException {
        String cleanUid = clearResourceUid(uid);
        switch (type){
            case TYPE_YOUTUBE:
                return encode(String.format(Locale.ENGLISH, "youtube:%s", cleanUid));
            case TYPE_YOUKU:
                return encode(String.format(Locale.ENGLISH, "youku:%s", cleanUid));
            case TYPE_FACEBOOK:
                return encode(String.format(Locale.ENGLISH, "facebook:%s", cleanUid));
            case TYPE_VIMEO:
                return encode(String.format(Locale.ENGLISH, "vimeo:%s", cleanUid));
            case TYPE_ARTICLE:
                return encode(String.format(Locale.ENGLISH, "article:%s", cleanUid));
            default:
                return encode(String.format(Locale.ENGLISH, "unknown:%s", cleanUid));
        }
    }

    /**
     * Percent-decodes the string as UTF-8, and returns "" for null or empty input. Strings from
     * encodeResource hold no '%' or '+', so they come back unchanged. A malformed percent sequence
     * makes URLDecoder throw IllegalArgumentException, which is not caught here.
     */
    public static String encode(String url) {
        try {
            return TextUtils.isEmpty(url) ? "" : URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FdLog.e("Tools", e);
            return null;
        }
    }

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_YOUTUBE = 0;
    public static final int TYPE_YOUKU = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_VIMEO = 3;
    public static final int TYPE_ARTICLE = 4;

    /**
     * Looks only at the text before the first colon, or at the whole string when there is no colon
     * or the colon is at index 0, and matches by prefix. "youtube:abcde" and a bare "youtube" both
     * give TYPE_YOUTUBE, while ":youtube" gives TYPE_UNKNOWN.
     */
    public static int getType(String resource) {
        if (!TextUtils.isEmpty(resource)){
            int delimiterIndex = resource.indexOf(':');
            if (delimiterIndex > 0) {
                resource = resource.substring(0, delimiterIndex);
            }

            if (resource.startsWith("youtube")) {
                return TYPE_YOUTUBE;
            } else if (resource.startsWith("youku")) {
                return TYPE_YOUKU;
            } else if (resource.startsWith("facebook")) {
                return TYPE_FACEBOOK;
            } else if (resource.startsWith("vimeo")) {
                return TYPE_VIMEO;
            } else if (resource.startsWith("article")) {
                return TYPE_ARTICLE;
            }
        }
        return TYPE_UNKNOWN;
    }

    public static String getProviderUrl(final String encodedResourceId, final String userId) {
        String resourceId = getUid(encodedResourceId);
        String type = getSource(encodedResourceId);
        if (resourceId != null && type != null) {
            switch (getType(type)){
                case TYPE_YOUTUBE:
                    return String.format("http://www.youtube.com/watch?v=%s", resourceId);
                case TYPE_FACEBOOK:
                    return String.format("http://www.facebook.com/%s/videos/%s", userId, resourceId);
                case TYPE_VIMEO:
                    return String.format("https://player.vimeo.com/video/%s", resourceId);
                case TYPE_YOUKU:
                    return String.format("http://v.youku.com/v_show/id_%s", resourceId);
            }
        }
        return "";
    }

    /**
     * Returns null when there is no colon past index 0, or when fewer than five allowed characters
     * follow the colon. For example, "vimeo:123" gives null.
     */
    public static String getUid(String resource) {
        if (!TextUtils.isEmpty(resource)){
            int delimiterIndex = resource.indexOf(':');
            if (delimiterIndex > 0) {
                try{
                    return clearResourceUid(resource.substring(delimiterIndex + 1));
                } catch (IllegalResourceUidFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when there is no colon or the colon comes first. The prefix is not checked
     * against the known types.
     */
    public static String getSource(String resource) {
        if (!TextUtils.isEmpty(resource)){
            int delimiterIndex = resource.indexOf(':');
            if (delimiterIndex > 0) {
                return resource.substring(0, delimiterIndex);
            }
        }
        return null;
    }

    public static final Pattern YOUTUBE_PATTERN = Pattern.compile("(?:.+?)?(?:/v/|watch/|\\?v=|&v=|youtu\\.be/|/v=|^youtu\\.be/)([a-zA-Z0-9_-]{11})+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern YOUKU_PATTERN = Pattern.compile("(?:http(?:s)?://)(?:[\\w]{1,10}.)?youku\\.com/(?:player.php/sid/|[\\w]{1,7}/id_)([\\w=-]+)(?:[/.])", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern VIMEO_PATTERN = Pattern.compile("(?:(?:[\\w]{1,9}.|)vimeo.com(?:/[\\S]+|)/)([\\d]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Tries YouTube, then Youku, then Vimeo, and returns the first encoded id, or null. Each
     * attempt has its own catch, so a uid that encodeResource rejects is logged and the next
     * pattern is tried. For example, a URL ending in "vimeo.com/1234" matches, but four digits
     * fail the five-character minimum, so the method returns null.
     */
    @Nullable
    public static String fetchSchemeIdFromUrl(@NonNull final String videoUrl) {
        FdLog.i("SocialResources", "fetchSchemeIdFromUrl: " + videoUrl);
        try {
            Matcher matcher = YOUTUBE_PATTERN.matcher(videoUrl);
            if(matcher.find()){
                String videoId = matcher.group(1);
                // Captures of two characters or fewer fall through to the next pattern without
                // being encoded.
                if(!TextUtils.isEmpty(videoId) && videoId.length() > 2){
                    return encodeResource(TYPE_YOUTUBE, videoId);
                }
            }
        }catch (Exception e){
            FdLog.e("SocialResources", e);
        }

        try {
            Matcher matcher = YOUKU_PATTERN.matcher(videoUrl);
            if(matcher.find()){
                String videoId = matcher.group(1);
                if(!TextUtils.isEmpty(videoId) && videoId.length() > 2){
                    return encodeResource(TYPE_YOUKU, videoId);
                }
            }
        }catch (Exception e){
            FdLog.e("SocialResources", e);
        }

        try {
            Matcher matcher = VIMEO_PATTERN.matcher(videoUrl);
            if(matcher.find()){
                String videoId = matcher.group(1);
                if(!TextUtils.isEmpty(videoId) && videoId.length() > 2){
                    return encodeResource(TYPE_VIMEO, videoId);
                }
            }
        }catch (Exception e){
            FdLog.e("SocialResources", e);
        }
        return null;
    }

    /**
     * Gives the same prefixes that encodeResource writes. Any other code gives "unknown", which
     * getType maps back to TYPE_UNKNOWN.
     */
    public static String getTypeById(final int resourceType) {
        switch(resourceType){
            case TYPE_YOUTUBE:
                return "youtube";
            case TYPE_YOUKU:
                return "youku";
            case TYPE_FACEBOOK:
                return "facebook";
            case TYPE_VIMEO:
                return "vimeo";
            case TYPE_ARTICLE:
                return "article";
            default:
                return "unknown";
        }
    }

}
