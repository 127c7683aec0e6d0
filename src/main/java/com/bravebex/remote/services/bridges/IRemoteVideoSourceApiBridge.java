package com.bravebex.remote.services.bridges;

import android.os.Bundle;

/**
 * One video source behind RemoteVideoApiService. Every request carries its parameters (and the
 * "requestId" echoed in the answer) in the bundle; answers are posted on the event bus.
 */
public interface IRemoteVideoSourceApiBridge {
    void requestPlaylists(Bundle bundle);

    void requestListOfVideos(Bundle bundle);

    void requestVideo(Bundle bundle);

    void requestStream(Bundle bundle);

    void requestResourcesVideolist(Bundle bundle);

    void requestCompositedVideolist(Bundle bundle);

    void dismiss();
}
