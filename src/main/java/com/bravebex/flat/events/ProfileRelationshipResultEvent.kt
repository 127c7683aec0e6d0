/*
 * Data class pairing a profile id with an Int request type, so equality compares both values.
 */
package com.bravebex.flat.events

data class ProfileRelationshipResultEvent(val profileId: String,
                                          val requestType: Int)
