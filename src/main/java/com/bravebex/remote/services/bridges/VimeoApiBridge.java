/*
 * Serves Vimeo channel and keyword video lists, stream lists and single stream URLs by delegating
 * to VimeoRequests on a worker thread. Each request reads its input from the caller's Bundle and
 * posts a starting event (0), then 1 on success or 2 on failure or missing input. The
 * server-specific list requests are not supported here. As in the server bridge, dismiss shuts the
 * executor, after which requests are dropped silently.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.remote.services.data.VideoItem;
import com.bravebex.remote.services.data.VimeoRequests;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class VimeoApiBridge implements IRemoteVideoSourceApiBridge {
    private static final String TAG = "VimeoApiBridge";
    private VimeoRequests vimeoRequests;
    private EventBus eventBus;
    private ExecutorService threadExecutor;

    public VimeoApiBridge(EventBus eventBus, ExecutorService threadExecutor, VimeoRequests vimeoRequests) {
        this.eventBus = eventBus;
        this.threadExecutor = threadExecutor;
        this.vimeoRequests = vimeoRequests;
    }

    @Override
    public void requestPlaylists(final Bundle bundle) {
        executeOnThread(new Runnable() {
            @Override
            public void run() {
                final String uid = bundle.getString("uid");
                // The count defaults to 50 when the Bundle has none.
                final int count = bundle.getInt("count", 50);
                // A missing channel uid fails immediately with state 2 and no starting event.
                if (TextUtils.isEmpty(uid)) {
                    eventBus.post(new RemoteVideoListStateChangedEvent(2, bundle));
                } else {
                    eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
                    List<RemoteVideoItemDescription> videos = null;
                    try {
                        videos = vimeoRequests.getVideosByChannelId(uid, count);
                    } catch (Exception e) {
                        FdLog.e(TAG, e);
                    }
                    // The total count is always -1 here because these lists carry none.
                    eventBus.post(new RemoteVideoListStateChangedEvent(videos != null ? 1 : 2, bundle, videos, -1));
                }
            }
        });
    }

    @Override
    public void requestListOfVideos(final Bundle bundle) {
        executeOnThread(() -> {
            final String uid = bundle.getString("uid");
            final String keywords = bundle.getString("keywords");
            final int count = bundle.getInt("count", 50);
            eventBus.post(new RemoteVideoListStateChangedEvent(0, bundle));
            List<RemoteVideoItemDescription> videos = null;
            try {
                // A channel uid takes priority; otherwise a keyword search runs, even when
                // keywords is null or empty.
                if (!TextUtils.isEmpty(uid)) {
                    videos = vimeoRequests.getVideosByChannelId(uid, count);
                } else {
                    videos = vimeoRequests.getVideosByKeyword(keywords, count);
                }
            } catch (Exception e) {
                FdLog.e(TAG, e);
            }
            eventBus.post(new RemoteVideoListStateChangedEvent(videos == null ? 2 : 1, bundle, videos, -1));
        });
    }

    @Override
    public void requestVideo(final Bundle bundle) {
        executeOnThread(() -> {
            final String uid = bundle.getString("uid");
            if (TextUtils.isEmpty(uid)) {
                eventBus.post(new RemoteVideoStatusChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoStatusChangedEvent(0, bundle));
                List<VideoItem> streams = null;
                try {
                    streams = vimeoRequests.getStreams(uid);
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                }
                // A null stream list, from an exception or from VimeoRequests, is reported as
                // state 2; an empty list still counts as 1.
                eventBus.post(new RemoteVideoStatusChangedEvent(streams != null ? 1 : 2, bundle, streams));
            }
        });
    }

    @Override
    public void requestStream(final Bundle bundle) {
        executeOnThread(() -> {
            final VideoItem item = bundle.getParcelable("item");
            // Unlike the other methods, the URL check comes after the starting event, so an item
            // without a URL produces 0 followed by 2.
            if (item == null) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, bundle));
            } else {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(0, bundle));
                if (TextUtils.isEmpty(item.getUrl())) {
                    eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, bundle));
                } else {
                    eventBus.post(new RemoteVideoStreamStatusChangedEvent(1, bundle, item.getUrl(), null));
                }
            }
        });
    }

    @Override
    public void requestResourcesVideolist(Bundle bundle) {
        // Callers must route these list requests to a server bridge, because this bridge throws on
        // the calling thread.
        throw new UnsupportedOperationException("VimeoApiBridge.requestResourcesVideolist");
    }

    @Override
    public void requestCompositedVideolist(Bundle bundle) {
        throw new UnsupportedOperationException("VimeoApiBridge.requestCompositedVideolist");
    }

    @Override
    public void dismiss() {
        FdLog.d(TAG, "dismiss");
        try {
            // Throws on the null field if called twice, but the exception is caught and logged.
            threadExecutor.shutdown();
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        threadExecutor = null;
    }

    private void executeOnThread(final Runnable runnable) {
        if (threadExecutor != null && !threadExecutor.isShutdown() && !threadExecutor.isTerminated()) {
            threadExecutor.execute(runnable);
        }
    }
}
