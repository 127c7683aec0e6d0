/*
 * Base presenter for the flat screens; each onStart handles a pending sticky reset event by
 * restarting the activity, then applies the dark or light theme. It also reacts to player, reset
 * and keep-screen-on events by calling the matching view method.
 */
package com.bravebex.flat.presenters

import com.bravebex.auth.R
import com.bravebex.flat.events.ChangeKeepScreenOn
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.events.ResetFlatStateEvent
import com.bravebex.flat.interactors.ReadabilityInteractor
import com.bravebex.flat.views.FlatBaseView
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.main.BaseMvpPresenter

import `in`.bravebex.launcher.getProperty

import javax.inject.Inject

open class FlatBasePresenter <T : FlatBaseView> @Inject constructor(
    private val remoteConfig: IRemoteConfigFetcher,
    private val readabilityInteractor: ReadabilityInteractor
    ) :
    BaseMvpPresenter<T>() {

    override fun onStart() {
        super.onStart()
        val resetFlatStateEvent = getStickyEvent(ResetFlatStateEvent::class.java)
        if (resetFlatStateEvent != null) {
            // The sticky event is removed before restarting so that the next onStart does not
            // restart again.
            removeStickyEvent(resetFlatStateEvent)
            view?.restartFlatActivity()
        }

        view?.setTheme(
            isDarkThemeEnabled()
        )
    }

    fun onLinkAccountConfirm() {
        view?.showLinkAccounts()
    }

    fun onEvent(event: OpenFlatPlayerEvent) {
        // only video items (type 0) are opened in the player
        if (event.item.type == 0) {
            view?.showVideo(event.item.schemeId, event.page)
        }
    }

    fun onEvent(event: ResetFlatStateEvent) {
        // The event is removed here as well, so a later onStart does not find it and restart a
        // second time.
        removeStickyEvent(event)
        view?.restartFlatActivity()
    }

    fun onEvent(event: ChangeKeepScreenOn) {
        view?.changeKeepScreenOn(event.screenOn)
    }

    /**
     * The local "isDarkTheme" property forces dark when true; otherwise the remote config flag
     * named by the string resource decides. With no context the result is false.
     */
    private fun isDarkThemeEnabled() =
        context?.let {
            if (it.getProperty("isDarkTheme", false)) {
                true
            } else {
                remoteConfig.getRemoteBoolean(it.getString(R.string.key_firebase_dark_theme_enabled))
            }
        } ?: false
}
