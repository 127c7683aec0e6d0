/*
 * Handles the server's reply to adding a phone provider: success stores the returned token and
 * finishes with result code 0, a permanent error maps its code to one of three messages, and a
 * temporary error shows the general one. The linking-error dialog's positive button finishes with
 * result code 1.
 */
package `in`.bravebex.presenters

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.services.events.AddingProviderResponseEvent

import `in`.bravebex.views.PhoneAuthView

import javax.inject.Inject

class PhoneAuthPresenter @Inject constructor(
        private val accessTokenHolder: AccessTokenHolder,
        ) : BaseMvpPresenter<PhoneAuthView>() {

    fun onErrorLinkingPositiveClick() {
        view?.finishWithResultCode(1)
    }

    fun onEventMainThread(event: AddingProviderResponseEvent) {
        when (event.status) {
            // A SUCCESS with a null token does nothing, so the screen stays open.
            IResponseEvent.SUCCESS -> event.bravebexToken?.let {
                accessTokenHolder.setBraveBexAccessToken(it)
                view?.finishWithResultCode(0)
            }
            IResponseEvent.PERMANENT_ERROR -> {
                // Two different codes share the used-by-another message; unknown codes fall to the
                // general one.
                when (event.code) {
                    "register/phone-used-by-another-user" -> view?.showErrorUsedByAnother()
                    "providers/account-used-by-another-user" -> view?.showErrorUsedByAnother()
                    "providers/another-account-already-linked" -> view?.showErrorAlreadyLinked()
                    else -> view?.showErrorGeneral()
                }
            }
            IResponseEvent.TEMPORARY_ERROR -> {
                view?.showErrorGeneral()
            }
        }
    }
}
