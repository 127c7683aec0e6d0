/*
 * Coordinates the linking screen. On start it listens for profile loading updates and asks for the
 * available accounts, filtering out those already linked. A selected account opens the matching
 * linking screen. A successful link clears the cache and reloads the profile from the server, and
 * the loaded profile closes the screen. The profile listener is disposed in onStop.
 */
package com.bravebex.auth.linking

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.social.ISocialAccountConfiguration
import com.bravebex.storage.ICache
import javax.inject.Inject

class LinkAccountsPresenter @Inject constructor(
    private val cache: ICache,
    private val profileInteractor: ProfileInteractor,
    private val accountsManager: SocialAccountsManager
) : BaseMvpPresenter<LinkAccountsView>() {

    private var selectedAccount: ISocialAccountConfiguration? = null
    /**
     * Holds the class names of the security contexts from the last AuthenticatedEvent. Accounts
     * whose context is already present are hidden. The sticky event arrives on subscribing in
     * onStart, before the accounts are filtered; without one every account is shown.
     */
    private var contexts = hashSetOf<String>()

    init {
        hasStickyEvents = true
    }

    override fun onStart() {
        super.onStart()
        profileInteractor.profileListener = object : IProfile {
            override fun onLoading() {
                view?.showProgress()
            }

            override fun onLoad(profile: ProfileItem) {
                // A loaded profile means linking has finished, so the screen closes instead of
                // just hiding progress.
                view?.onBack()
            }

            override fun onFailed() {
                view?.hideProgress()
            }

            override fun onUnauthorized() {
                view?.hideProgress()
            }
        }
        profileInteractor.initialize()
        // An account is kept only if its matchingSecurityContextId, a security context class name,
        // is not in contexts. For example, when a FacebookSecurityContext is present, only the
        // phone option remains.
        accountsManager.requestAvailableSocialAccounts { accountConfigs ->
            view?.setSocialAccountButtons(accountConfigs.filter { it.matchingSecurityContextId !in contexts })
        }
    }

    override fun onStop() {
        profileInteractor.dispose()
        super.onStop()
    }

    fun onAccountSelected(accountConfig: ISocialAccountConfiguration) {
        selectedAccount = accountConfig
        // Any other configuration type opens nothing, although it is still stored as
        // selectedAccount.
        when (accountConfig) {
            is SocialAccountsManager.FacebookSocialAccountConfiguration -> view?.openFacebookLinking()
            is SocialAccountsManager.PhoneSocialAccountConfiguration -> view?.openFirebaseLinking()
        }
    }

    fun onLinkSuccess() {
        view?.showProgress()
        cache.clearCache()
        profileInteractor.requestProfileByServer()
    }

    /**
     * A null securityContexts keeps the previous set. Otherwise the set is replaced by the class
     * names of the given contexts.
     */
    fun onEvent(event: AuthenticatedEvent) {
        event.securityContexts?.let { securityContexts ->
            contexts = securityContexts
                .map { it::class.java.name }
                .toHashSet()
        }
    }
}
