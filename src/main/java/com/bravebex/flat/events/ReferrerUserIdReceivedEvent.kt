/*
 * Holds no data; only the type itself signals that this occurred.
 */
package com.bravebex.flat.events

class ReferrerUserIdReceivedEvent
