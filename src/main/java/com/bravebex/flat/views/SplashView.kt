/*
 * Lists each way a launch screen can open the main activity: plain, or with a URL, a URL plus
 * comment ids, a user profile, a resource or notifications.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.pulse.services.data.ResourceModel

interface SplashView : BaseMvpView {
    fun showFlatActivity()

    fun showFlatActivityWithUrl(url: String)

    fun showFlatActivityWithUrlAndComment(url: String, id: String, rootCommentId: String)

    fun showFlatActivityWithProfile(userId: String)

    fun showFlatActivityWithResource(resourceModel: ResourceModel)

    fun showFlatActivityWithNotifications()
}
