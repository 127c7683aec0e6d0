/*
 * Result event for a token request: the base event takes the request identity and status,
 * accessToken and errorCode default to empty strings, and two constant codes name registration
 * conflicts.
 */
package `in`.bravebex.events

import com.bravebex.networking.events.SocialBaseEvent

class FirebaseAccessTokenEvent(requestIdentity: Int,
                               status: Int,
                               val accessToken: String = "",
                               val errorCode: String = "") : SocialBaseEvent(requestIdentity, status) {

    companion object {
        const val TOKEN_EXIST_ERROR = "register/token-exists"
        const val USERNAME_EXIST_ERROR = "register/nickname-exists"
    }
}
