/*
 * Reads the current profile from ProfileInteractor and fills the view as either anonymous or a
 * full profile. It turns MENU_* taps into tracker actions plus router navigation or a dialog.
 * setProfile runs on first attach, on each AuthenticatedEvent and whenever the fragment calls it.
 * The bus registration made on first attach is undone in onDestroy.
 */
package com.bravebex.evry.presentation.profile

import com.arellomobile.mvp.InjectViewState
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerStickySafe
import com.bravebex.networking.events.AuthenticatedEvent
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class MyProfilePresenter @Inject constructor(
        private val userInteractor: UserInteractor,
        private val actionTracker: IActionTracker,
        private var router: Router,
        private val eventBus: IEventBus,
        private val transitions: IAppTransitions,
        private val profileInteractor: ProfileInteractor,
        errorHandler: ErrorHandler
) : BaseMoxyPresenter<MyProfileView>(errorHandler) {
    /**
     * These are the ids the fragment's listeners send, and onClicked matches on them, so they must
     * stay distinct.
     */
    companion object {
        const val MENU_VR_MODE = 0
        const val MENU_CONNECTIONS = 1
        const val MENU_NAME = 2

        const val MENU_MY_CIRCLE = 7
        const val MENU_REACTIONS = 8
        const val MENU_BOOKMARKS = 9

        const val MENU_INVITE_FRIENDS = 10
        const val MENU_SETTINGS = 11
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        eventBus.registerStickySafe(this)
        setProfile()
        actionTracker.logAction("open_navigation_drawer")
    }


    override fun onDestroy() {
        eventBus.unregister(this)
        super.onDestroy()
    }

    /**
     * VR mode and settings return early whatever the profile. Invite navigates and then falls
     * through. For example, with a null profile it opens INVITE_FRIENDS and then the linking
     * dialog, while with a loaded profile no branch matches it.
     */
    fun onClicked(buttonId: Int) {
        if (buttonId == MENU_VR_MODE) {
            actionTracker.logAction("navigation_drawer_vr_pressed")
            viewState.openVrShell(transitions)
            return
        } else if (buttonId == MENU_INVITE_FRIENDS) {
            // no return here: the profile check below still runs
            actionTracker.logAction("navigation_drawer_invite_pressed")
            router.navigateTo("INVITE_FRIENDS")
        } else if (buttonId == MENU_SETTINGS) {
            actionTracker.logAction("navigation_drawer_settings_pressed")
            router.navigateTo("SETTINGS")
            return
        }
        // With no profile, every remaining id leads to the linking dialog.
        if (profileInteractor.getProfile() == null) {
            viewState.showLinkingAccountsDialog()
        } else if (profileInteractor.isAnonymous()) {
            // Anonymous users may open bookmarks. Connections, circle and reactions ask them to
            // log in, and the name asks them to link an account.
            when (buttonId) {
                MENU_CONNECTIONS,
                MENU_MY_CIRCLE,
                MENU_REACTIONS -> viewState.showLoginDialog()
                MENU_NAME -> viewState.showLinkingAccountsDialog()
                MENU_BOOKMARKS -> {
                    actionTracker.logAction("navigation_drawer_saves_pressed")
                    router.navigateTo("BOOKMARKS")
                }
            }
        } else {
            // Connections and circle share MY_CIRCLE, and name and reactions share PROFILE.
            when (buttonId) {
                MENU_CONNECTIONS,
                MENU_MY_CIRCLE -> {
                    actionTracker.logAction("navigation_drawer_circle_pressed")
                    router.navigateTo("MY_CIRCLE")
                }
                MENU_NAME,
                MENU_REACTIONS -> {
                    actionTracker.logAction("navigation_drawer_reactions_pressed")
                    router.navigateTo("PROFILE")
                }
                MENU_BOOKMARKS -> {
                    actionTracker.logAction("navigation_drawer_saves_pressed")
                    router.navigateTo("BOOKMARKS")
                }
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: AuthenticatedEvent) {
        setProfile()
    }

    /**
     * An anonymous flag or a null profile gives the placeholder view. Otherwise showProfile waits
     * until the async friends count is written into the profile.
     */
    fun setProfile() {
        val profile = profileInteractor.getProfile()
        if (profileInteractor.isAnonymous() || profile == null) {
            viewState.showAnonymous()
        } else {
            userInteractor.getFriendsCount().compositeSubscribe({ count ->
                profile.buddiesCount = count
                viewState.showProfile(profile)
            })
        }
    }

    fun onBackPressed() {
        // Back from this menu always routes to HOME.
        router.navigateTo("HOME")
    }
}
