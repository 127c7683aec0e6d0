package com.bravebex.remote.events

import android.os.Bundle

/**
 * A request to RemoteVideoApiService. requestType picks the bridge call (1 playlists, 2 list of
 * videos, 3 video streams, 4 one stream's url, 5 resources video list, 6 composited video list);
 * sourceType is a SocialResources type and picks the bridge. Without one, a stream request goes
 * by the class of its "item".
 */
class ApiRequestEvent @JvmOverloads constructor(
    val requestType: Int,
    val bundle: Bundle,
    val sourceType: Int = -1
)
