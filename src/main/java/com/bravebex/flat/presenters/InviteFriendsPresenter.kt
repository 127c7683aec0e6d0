package com.bravebex.flat.presenters

import com.bravebex.flat.views.InviteFriendsView
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.ProfileItem

import `in`.bravebex.launcher.events.ReferralUrlReadyEvent

/**
 * Shows referral information for the signed-in profile. The profile is seeded from the sticky
 * AuthenticatedEvent at construction and updated by later auth events. The share link arrives
 * separately through ReferralUrlReadyEvent and can only be shared once it has arrived.
 */
class InviteFriendsPresenter : BaseMvpPresenter<InviteFriendsView>() {

    private var profile: ProfileItem?
    private var referralUrl: String

    init {
        hasStickyEvents = true
        // Taking the last sticky auth event lets the view render on the first onStart; without one
        // the profile is null.
        profile = eventBus.getStickyEvent(AuthenticatedEvent::class.java)?.profile
        referralUrl = ""
    }

    override fun onStart() {
        super.onStart()
        updateView()
    }

    fun updateView() {
        // Nothing is drawn without a profile; voyager profiles get their own view instead of the
        // referral count.
        profile?.let {
            if (it.isVoyager) {
                view?.showAsVoyager()
            } else {
                view?.show(it.referralsCount)
            }
        }
    }

    fun onEventMainThread(event: AuthenticatedEvent) {
        FdLog.d(TAG, "onEventMainThread AuthenticatedEvent: ${event.status} profile: ${event.profile}")
        when (event.status) {
            SocialBaseEvent.STATUS_LOADING -> {
                view?.showProgress()
            }
            SocialBaseEvent.STATUS_LOADED -> {
                profile = event.profile
                view?.hideProgress()
                updateView()
            }
            SocialBaseEvent.STATUS_FAILED -> {
                // The view is not redrawn here, so only a later updateView call reflects the
                // cleared profile.
                profile = null
                view?.hideProgress()
            }
        }
    }

    fun onShareButtonClick() {

        // An empty URL means no ReferralUrlReadyEvent has arrived yet, so the click does nothing.
        if (referralUrl.isNotEmpty()) {
            view?.shareReferralLink(referralUrl)
        }
    }

    fun onEvent(event: ReferralUrlReadyEvent) {
        referralUrl = event.url
    }

    companion object {
        private val TAG = InviteFriendsPresenter::class.java.simpleName
    }
}
