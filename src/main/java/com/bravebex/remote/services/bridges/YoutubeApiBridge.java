/*
 * Serves remote-video requests against YouTube. Each request reads its Bundle parameters inside a
 * task run through executeOnThread and posts a 0 event before the work, then 1 with the result, or
 * 2 on a null result or missing input. Keyword searches and playlists go through one static
 * YoutubeInteraction shared by every instance. Per-video stream lists and stream URLs come from
 * static YoutubeUrlHandler calls. Only getVideoByProvider consults the YoutubeCache, which dismiss
 * disposes before delegating to the base class.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.database.YoutubeCache;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.remote.services.data.YoutubeInteraction;
import com.bravebex.remote.services.data.YoutubeUrlHandler;
import com.bravebex.remote.services.data.YoutubeVideoItem;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class YoutubeApiBridge extends ServerApiBridge {
    private static final String logTag = "YoutubeApiBridge";
    /**
     * Static, so all bridge instances share one interaction object, built once with its transport,
     * JSON factory and fetcher.
     */
    private static final YoutubeInteraction interaction = new YoutubeInteraction(new NetHttpTransport(), new JacksonFactory(), new NoCertificateCheckFetcher());
    /**
     * Read only by getVideoByProvider and disposed in dismiss.
     */
    private YoutubeCache cache;

    public YoutubeApiBridge(final EventBus eventBus, final ExecutorService executorService, final YoutubeCache cache) {
        super(eventBus, executorService);
        this.cache = cache;
    }

    @Override
    protected List<RemoteVideoItemDescription> getVideoByProvider(final String keyword, final int count, final int type, final String metaTag, final boolean safeSearch) {
        List<RemoteVideoItemDescription> items = null;
        try {
            // The cache key is keyword, count, type and safeSearch together, so the same keyword
            // with count 20 and with count 50 are separate entries; on a miss the fetched list is
            // saved under that key before payloads are attached.
            items = cache.get(keyword, count, type, safeSearch);
            if (items == null) {
                items = interaction.getVideosByKeyword(keyword, count, type, safeSearch);
                cache.save(keyword, count, type, safeSearch, items);
            }
            // Each item gets its own payload Bundle with icon and title, plus a one-element
            // metaTags array only when metaTag is non-null.
            if (items != null) {
                for (RemoteVideoItemDescription youtubeVideoItem : items) {
                    Bundle bundle = new Bundle();
                    bundle.putString("icon", youtubeVideoItem.getIcon());
                    bundle.putString("title", youtubeVideoItem.getTitle());
                    if (metaTag != null) {
                        bundle.putStringArray("metaTags", new String[]{metaTag});
                    }
                    youtubeVideoItem.setPayloads(bundle);
                }
            }

        } catch (Exception e) {
            FdLog.e(logTag, e);
            // Any exception, whether from the cache, the network or payload building, turns the
            // result into null rather than a partial list.
            items = null;
        }
        return items;
    }

    @Override
    public void requestPlaylists(final Bundle bundle) {
        executeOnThread(() -> {
            final String uid = bundle.getString("uid");
            final int count = bundle.getInt("count", 50);
            if (TextUtils.isEmpty(uid)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
                List<RemoteVideoItemDescription> playlists = null;
                try {
                    playlists = interaction.getPlaylistForChannel(uid, count);
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                }
                eventBus.post(new RemoteVideoListStateChangedEvent(playlists != null ? 1 : 2, bundle, playlists, -1));
            }
        });
    }

    @Override
    public void requestListOfVideos(final Bundle bundle) {
        executeOnThread(() -> {
            final String uid = bundle.getString("uid");
            final String keywords = bundle.getString("keywords");
            // The key is read with this exact capitalization, and the value defaults to true when
            // absent; it affects only the keyword branch.
            final boolean isSafeSearch = bundle.getBoolean("IsSafeSearch", true);
            final int count = bundle.getInt("count", 50);
            // Failure needs both uid and keywords empty; either one alone is enough to proceed.
            if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(keywords)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
                List<RemoteVideoItemDescription> items = null;
                try {
                    // A non-empty uid wins and is treated as a playlist id; type is read only for
                    // the keyword search and defaults to 0.
                    if (!TextUtils.isEmpty(uid)) {
                        items = interaction.getVideosForPlaylist(uid, count);
                    } else {
                        final int type = bundle.getInt("type", 0);
                        items = interaction.getVideosByKeyword(keywords, count, type, isSafeSearch);
                    }
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                }
                eventBus.post(new RemoteVideoListStateChangedEvent(items == null ? 2 : 1, bundle, items, -1));
            }
        });
    }

    @Override
    public void requestVideo(final Bundle bundle) {
        executeOnThread(() -> {
            String url = bundle.getString("uid");
            if (TextUtils.isEmpty(url)) {
                eventBus.post(new RemoteVideoStatusChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoStatusChangedEvent(0, bundle));
                List videoItems = null;
                try {
                    videoItems = YoutubeUrlHandler.fetchStreams(url);
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                }
                // Both null and empty count as failure here, so a video whose lookup returns an
                // empty list still yields code 2.
                eventBus.post(new RemoteVideoStatusChangedEvent(videoItems == null || videoItems.isEmpty() ? 2 : 1, bundle, videoItems));
            }
        });
    }

    @Override
    public void requestStream(final Bundle bundle) {
        executeOnThread(() -> {
            final YoutubeVideoItem videoItem = bundle.getParcelable("item");
            if (videoItem == null) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(0, bundle));
                YoutubeUrlHandler.StreamsUrls stream = null;
                // The 360 check runs only after fetchStreamUrl returns, and it uses the item's
                // uid.
                boolean is360 = false;
                try {
                    stream = YoutubeUrlHandler.fetchStreamUrl(videoItem);
                    is360 = YoutubeUrlHandler.isYoutubeVideo360(videoItem.getUid());
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                    stream = null;
                    is360 = false;
                }
                // A stream whose videoStream is null or empty is treated as failure even if
                // audioStream is set.
                if (stream == null || TextUtils.isEmpty(stream.videoStream)) {
                    eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, bundle));
                } else {
                    eventBus.post(new RemoteVideoStreamStatusChangedEvent(1, bundle, stream.videoStream, stream.audioStream, is360));
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The cache is disposed first, so the base class's teardown runs last.
        cache.dispose();
        super.dismiss();
    }
}
