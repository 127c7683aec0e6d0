/*
 * Backs the settings screen: it turns button clicks into screen changes through the Cicerone
 * router and into settings reads or writes through the interactors. Each interactor result is
 * subscribed via compositeSubscribe and sent to the Moxy view state. Sign-in status comes from
 * ProfileInteractor, and updateView redraws both the account section and the push switch.
 */
package com.bravebex.evry.presentation.settings

import com.arellomobile.mvp.InjectViewState
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.SettingsInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class SettingsPresenter
@Inject constructor(
    errorHandler: ErrorHandler,
    private val router: Router,
    private val settingsInteractor: SettingsInteractor,
    private val profileInteractor: ProfileInteractor
) : BaseMoxyPresenter<SettingsView>(errorHandler) {

    fun onBack() {
        router.exit()
    }

    // The value emitted by the toggle goes back to the view, so the switch shows what the
    // interactor reports.
    fun pushNotificationsOnClick() {
        settingsInteractor.togglePushNotificationEnabled().compositeSubscribe(
            {
                viewState.enablePushNotifications(it)
            }
        )
    }

    // Stores the checked state as given and sends nothing back, since the switch already shows it.
    fun pushNotificationsOnChecked(isChecked: Boolean) {
        settingsInteractor.setPushNotifications(isChecked).compositeSubscribe()
    }

    fun permissionsOnClick() {
        router.navigateTo("PERMISSIONS")
    }

    fun leaveFeedbackOnClick() {
        settingsInteractor.getLeaveFeedbackUrl().compositeSubscribe(
            {
                openSocialUrl(it)
            }
        )
    }

    fun forumOnClick() {
        settingsInteractor.getForumUrl().compositeSubscribe(
            {
                openSocialUrl(it)
            }
        )
    }

    fun privacyPolicyOnClick() {
        settingsInteractor.getPrivacyPolicyUrl().compositeSubscribe(
            {
                openSocialUrl(it)
            }
        )
    }

    fun loginOnClick() {
        // Treated as signed out when anonymous or when there is no profile. In that case the
        // button opens the sign-in dialog; otherwise it shows the anonymous state and then logs
        // out.
        if (profileInteractor.isAnonymous() || profileInteractor.getProfile() == null) {
            viewState.showSignInDialog()
        } else {
            viewState.showAnonymous()
            profileInteractor.logout()
        }
    }

    // The feedback, forum and privacy-policy handlers all open their links through here.
    private fun openSocialUrl(url: String) {
        router.navigateTo(
            "SOCIAL_BROWSER",
            SocialUrlViewerFragment.createArguments(url, false)
        )
    }

    fun updateView() {
        // Uses the same signed-in test as loginOnClick.
        if (profileInteractor.isAnonymous() || profileInteractor.getProfile() == null) {
            viewState.showAnonymous()
        } else {
            viewState.showSignedIn()
        }
        settingsInteractor.isPushNotificationEnabled().compositeSubscribe(
            {
                viewState.enablePushNotifications(it)
            }
        )
    }

}
