/*
 * Pairs one page index with the user events loaded for it.
 */
package com.bravebex.evry.model.data

import com.bravebex.evry.model.data.local.entity.UserEvent

data class UserEventsPage(val pageIndex: Int, val events: List<UserEvent>)
