/*
 * Request event whose requestMean selects the operation, register or auth, sent with a request
 * identity plus username and credentials that default to empty strings.
 */
package `in`.bravebex.events

import com.bravebex.networking.events.AbstractRequestEvent

class FirebaseRequestEvent(requestMean: Int,
                            requestIdentity: Int,
                            val username: String = "",
                            val credentials: String = "") : AbstractRequestEvent(requestMean, requestIdentity) {

    companion object {

        /**
         * Codes 0 and 1 are exposed through read-only getters as the requestMean values.
         */
        private const val requestRegister = 0
        val REQUEST_REGISTER get() = requestRegister

        private const val requestAuth = 1
        val REQUEST_AUTH get() = requestAuth
    }
}
