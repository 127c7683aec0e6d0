/*
 * Decides which social accounts can be offered for linking. Facebook is always included, and phone
 * only when the phone country check reports it available. Each option carries its title and icon
 * resources, plus the security context class name used to tell that it is already linked.
 */
package com.bravebex.auth.linking

import com.bravebex.auth.R
import com.bravebex.interactors.PhoneCountryInteractor
import com.bravebex.networking.services.FacebookSecurityContext
import com.bravebex.networking.services.FirebaseSecurityContext
import com.bravebex.social.ISocialAccountConfiguration
import com.bravebex.social.SocialAccountUIConfiguration
import javax.inject.Inject

class SocialAccountsManager @Inject constructor(
    private val phoneCountryInteractor: PhoneCountryInteractor
) {

    fun requestAvailableSocialAccounts(callback: (List<ISocialAccountConfiguration>) -> Unit) {
        // callback is invoked only from inside the availability answer, once per answer, with a
        // new list: Facebook first, then phone if allowed.
        phoneCountryInteractor.requestCountryAvailabilityForPhoneAuth { isAvailable ->
            val availableAccounts: MutableList<ISocialAccountConfiguration> =
                mutableListOf(FacebookSocialAccountConfiguration())
            if (isAvailable) {
                availableAccounts.add(PhoneSocialAccountConfiguration())
            }
            callback(availableAccounts)
        }
    }

    inner class FacebookSocialAccountConfiguration : ISocialAccountConfiguration {
        override val accountUIConfig: SocialAccountUIConfiguration =
            SocialAccountUIConfiguration(R.string.flat_link_accounts_facebook, R.drawable.ic_facebook)
        /**
         * Compared against the class names collected from AuthenticatedEvent, so it must be the
         * fully qualified name of the context class.
         */
        override val matchingSecurityContextId: String
            get() = FacebookSecurityContext::class.java.name
    }

    inner class PhoneSocialAccountConfiguration : ISocialAccountConfiguration {
        override val accountUIConfig: SocialAccountUIConfiguration =
            SocialAccountUIConfiguration(R.string.flat_link_accounts_phone, R.drawable.ic_phone)
        override val matchingSecurityContextId: String
            get() = FirebaseSecurityContext::class.java.name
    }
}
