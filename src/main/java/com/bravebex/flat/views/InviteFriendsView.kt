/*
 * View contract for inviting friends: show with an Int value, share a referral URL, or call
 * showAsVoyager.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView

interface InviteFriendsView : BaseMvpView {
    fun show(referrerToVoyager: Int)
    fun shareReferralLink(url: String)
    fun showAsVoyager()
}
