/*
 * Supplies the phone-auth country list from the remote-config string "phone_auth_country", read
 * once at construction.
 */
package com.bravebex.flat.configs

import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.social.IAuthConfiguration

class AuthConfiguration(remoteConfigFetcher: IRemoteConfigFetcher) : IAuthConfiguration {

    override val availablePhoneCountries: String = remoteConfigFetcher.getRemoteString("phone_auth_country")

}
