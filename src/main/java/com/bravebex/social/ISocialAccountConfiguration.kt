package com.bravebex.social

/**
 * A social account the user can link: how its button looks, and the class name of the security
 * context that shows the account is already linked.
 */
interface ISocialAccountConfiguration {
    val accountUIConfig: SocialAccountUIConfiguration
    val matchingSecurityContextId: String
}
