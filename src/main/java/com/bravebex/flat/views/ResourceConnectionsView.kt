/*
 * View contract for connections: a recipient that may be null, the profiles, a separate total
 * count and a plural format string, plus going back home.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.ProfileItem

interface ResourceConnectionsView : BaseMvpView {
    fun showConnections(recipient: ProfileItem?,
                        profiles: List<ProfileItem>,
                        connectionsCount: Int,
                        pluralFormat: String)

    fun backToHome()
}
