/*
 * Serves remote-video requests against Youku. Each request method reads its parameters from a
 * Bundle and runs the work through executeOnThread. It reports on the shared EventBus by posting a
 * code 0 event before the work, then 1 with the result, or 2 when the result is null or the input
 * is missing. Video and playlist lists come from static YoukuRequests calls. Per-video streams go
 * through a YoukuStreamFetcher that is chosen once, on the first qualifying requestVideo call,
 * from a sticky YoukuStreamFetcherEvent and then kept in a field. getVideoByProvider is the
 * synchronous hook that returns items with display payloads attached.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.dynamicengine.DynamicScriptEngine2;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.IRemoteScriptLoader;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent;
import com.bravebex.remote.events.YoukuStreamFetcherEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.remote.services.data.VideoItem;
import com.bravebex.remote.services.data.YoukuRequests;
import com.bravebex.remote.services.data.YoukuStreamFetcher;
import com.bravebex.remote.services.data.YoukuStreamFetcherScripted;
import com.bravebex.remote.services.data.YoukuStreamFetcherV1;
import com.bravebex.remote.services.data.YoukuStreamFetcherV2;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class YoukuApiBridge extends ServerApiBridge {
    private static final String logTag = "YoukuApiBridge";
    /**
     * Both are used only when selectStreamFetcher builds a YoukuStreamFetcherScripted.
     */
    private final DynamicScriptEngine2 scriptEngine;
    private final IRemoteScriptLoader scriptLoader;

    /**
     * Null until the first requestVideo with a non-empty uid; after that every requestVideo reuses
     * this fetcher, so a later change to the sticky event does not affect this instance.
     */
    private YoukuStreamFetcher streamFetcher = null;

    public YoukuApiBridge(final EventBus eventBus, final ExecutorService executorService, final DynamicScriptEngine2 scriptEngine, IRemoteScriptLoader scriptLoader) {
        super(eventBus, executorService);
        this.scriptEngine = scriptEngine;
        this.scriptLoader = scriptLoader;
    }

    @Override
    protected List<RemoteVideoItemDescription> getVideoByProvider(final String keyword, final int count, final int type, final String metaTag, final boolean safeSearch) {
        List<RemoteVideoItemDescription> items = null;
        // Any exception, including one thrown while building payloads, discards the whole list and
        // returns null rather than a partial result.
        try {
            items = YoukuRequests.getVideosByKeyword(keyword, count, type);
            if (items != null) {
                for (RemoteVideoItemDescription videoItem : items) {
                    // Each item gets its own Bundle with its icon and title, plus a one-element
                    // metaTags array only when metaTag is non-null.
                    Bundle bundle = new Bundle();
                    bundle.putString("icon", videoItem.getIcon());
                    bundle.putString("title", videoItem.getTitle());
                    if (metaTag != null) {
                        bundle.putStringArray("metaTags", new String[]{metaTag});
                    }
                    videoItem.setPayloads(bundle);
                }
            }

        } catch (Exception e) {
            FdLog.e(logTag, e);
            items = null;
        }
        return items;
    }

    @Override
    public void requestListOfVideos(final Bundle bundle) {
        // Parameters are read inside the task, on the executor thread; count defaults to 50 and
        // type to 0 when absent.
        executeOnThread(() -> {
            final String uid = bundle.getString("uid");
            final String keywords = bundle.getString("keywords");
            final int count = bundle.getInt("count", 50);
            final int type = bundle.getInt("type");
            eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
            List<RemoteVideoItemDescription> items = null;
            try {
                // A non-empty uid wins and is used as a playlist id, with keywords ignored;
                // otherwise the keyword search runs, even when keywords is null.
                if (!TextUtils.isEmpty(uid)) {
                    items = YoukuRequests.getVideosByPlaylistId(uid, count);

                } else {
                    items = YoukuRequests.getVideosByKeyword(keywords, count, type);
                }
            } catch (Exception e) {
                FdLog.e(logTag, e);
            }

            // A failed or thrown request leaves items null, which selects code 2; the -1 is passed
            // through unchanged.
            eventBus.post(new RemoteVideoListStateChangedEvent(items == null ? 2 : 1, bundle, items, -1));
        });
    }

    @Override
    public void requestVideo(final Bundle bundle) {
        executeOnThread(() -> {
            String url = bundle.getString("uid");
            // An empty uid fails at once with code 2, without the preceding 0.
            if (TextUtils.isEmpty(url)) {
                eventBus.post(new RemoteVideoStatusChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoStatusChangedEvent(0, bundle));
                List<VideoItem> streams = null;
                try {
                    // Selection happens here, so the sticky event must already be on the bus
                    // before the first such call for it to influence which fetcher is used.
                    if (streamFetcher == null) {
                        streamFetcher = selectStreamFetcher();
                        FdLog.d(logTag, String.format("%s stream fetcher selected", streamFetcher.getClass().getName()));
                    }
                    streams = streamFetcher.getStreams(url);
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                }
                // Only a null list counts as failure; an empty list is still reported with code 1.
                eventBus.post(new RemoteVideoStatusChangedEvent(streams == null ? 2 : 1, bundle, streams));
            }
        });
    }

    @Override
    public void requestPlaylists(final Bundle bundle) {
        executeOnThread(() -> {
            final String uid = bundle.getString("uid");
            final int count = bundle.getInt("count", 50);
            final int type = bundle.getInt("type");
            // A missing uid posts code 2 alone, with no preceding 0 and no request.
            if (TextUtils.isEmpty(uid)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
                List<RemoteVideoItemDescription> playlists = null;
                try {
                    playlists = YoukuRequests.getPlaylistsForUser(uid, count, type);
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                }
                eventBus.post(new RemoteVideoListStateChangedEvent(playlists != null ? 1 : 2, bundle, playlists, -1));
            }
        });
    }

    @Override
    public void requestStream(final Bundle bundle) {
        executeOnThread(() -> {
            final VideoItem videoItem = bundle.getParcelable("item");
            if (videoItem == null) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(0, bundle));
                // No network work is done: the item's own URL is posted as the stream with a null
                // second value, and a null URL turns into code 2 right after the 0.
                if (videoItem.getUrl() == null) {
                    eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, bundle));
                } else {
                    eventBus.post(new RemoteVideoStreamStatusChangedEvent(1, bundle, videoItem.getUrl(), null));
                }
            }
        });
    }

    private YoukuStreamFetcher selectStreamFetcher() {
        // The sticky event is read, not removed. Version 1 gives V1, 2 gives V2 and 3 gives the
        // scripted fetcher; no event, or any other version such as 5, also falls through to the
        // scripted fetcher.
        YoukuStreamFetcherEvent event = eventBus.getStickyEvent(YoukuStreamFetcherEvent.class);
        if (event != null) {
            switch (event.getYoukuStreamFetcherVersion()) {
                case 1:
                    return new YoukuStreamFetcherV1();
                case 2:
                    return new YoukuStreamFetcherV2();
                case 3:
                    return new YoukuStreamFetcherScripted(scriptEngine, scriptLoader);
            }
        }
        return new YoukuStreamFetcherScripted(scriptEngine, scriptLoader);
    }
}
