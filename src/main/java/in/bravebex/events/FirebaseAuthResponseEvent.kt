/*
 * Result event for an auth request, adding a token and a message to the identity and status, both
 * empty by default.
 */
package `in`.bravebex.events

import com.bravebex.networking.events.SocialBaseEvent

class FirebaseAuthResponseEvent(requestIdentity: Int,
                                status: Int,
                                val token: String = "",
                                val message: String = "") : SocialBaseEvent(requestIdentity, status)
