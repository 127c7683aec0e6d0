/*
 * Checks a name as the user types and turns authentication events into the view's progress, error,
 * hint and button state. Subclasses override onOkButtonClick and onGettingProfile to act on a
 * confirmed name and a loaded profile.
 */
package `in`.bravebex.launcher.presenters

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import `in`.bravebex.launcher.views.BaseEnterNameView

open class BaseEnterNamePresenter<K : BaseEnterNameView> : BaseMvpPresenter<K>() {

    open fun onOkButtonClick(name: String){

    }

    fun onNameChangedBefore() {
        view?.hideError()
    }

    fun onNameChanged(name: String) {
        view?.setSymbolsRestrictedHintMarked(hasSymbols(name))
    }

    fun onNameChangedAfter(name: String) {
        // OK is enabled only for non-empty names with no restricted character: "Ann" enables it,
        // while "" and "Ann!" disable it.
        view?.setConfirmationButtonEnable(name.isNotEmpty() && !hasSymbols(name))
    }

    fun onEventMainThread(event: AuthenticatedEvent) {
        // Any status other than the four listed leaves the view unchanged.
        when (event.status) {
            SocialBaseEvent.STATUS_LOADING -> view?.showProgress()
            SocialBaseEvent.STATUS_LOADED -> onGettingProfile()
            SocialBaseEvent.STATUS_FAILED,
            SocialBaseEvent.STATUS_NOT_AUTHORIZED -> view?.hideProgress()
        }
    }

    // Returns true if the text contains any character that is not allowed in a name
    private fun hasSymbols(symbols: String): Boolean= symbols.any { char -> "!@#$%^&*()+={}[]\\|<>?/:\"';\u2026".contains(char) }

    protected open fun onGettingProfile() {}
}
