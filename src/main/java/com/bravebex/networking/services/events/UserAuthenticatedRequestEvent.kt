package com.bravebex.networking.services.events

import com.bravebex.networking.services.data.UserAuthenticatedData

/**
 * Asks the authentication handler to sign in with the provider's token.
 */
class UserAuthenticatedRequestEvent(val data: UserAuthenticatedData)
