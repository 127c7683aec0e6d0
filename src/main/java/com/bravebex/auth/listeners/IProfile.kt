package com.bravebex.auth.listeners

import com.bravebex.networking.model.ProfileItem

/**
 * Listener of a profile request. Only the result and the temporary failure must be handled.
 */
interface IProfile {
    fun onLoading() {}

    fun onLoad(profile: ProfileItem)

    fun onFailed()

    fun onFailedPermanently() {}

    fun onUnauthorized() {}
}
