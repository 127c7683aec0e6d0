package com.bravebex.auth.linking

import com.bravebex.main.BaseMvpView
import com.bravebex.social.ISocialAccountConfiguration

/**
 * Lists the social accounts that can still be linked and opens the linking flow of each.
 */
interface LinkAccountsView : BaseMvpView {
    fun setSocialAccountButtons(accountConfigs: List<ISocialAccountConfiguration>)
    fun onBack()
    fun openFacebookLinking()
    fun openFirebaseLinking()
}
