package com.bravebex.social

/**
 * availablePhoneCountries: the countries where phone sign-in is offered, as the remote config
 * gives them.
 */
interface IAuthConfiguration {
    val availablePhoneCountries: String
}
