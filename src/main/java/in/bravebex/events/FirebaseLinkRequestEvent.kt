/*
 * Request event holding only an id and a credentials string, empty by default.
 */
package `in`.bravebex.events

import com.bravebex.infrastructure.events.IRequestEvent

class FirebaseLinkRequestEvent(override val requestId: Int,
                               val credentials: String = ""): IRequestEvent
