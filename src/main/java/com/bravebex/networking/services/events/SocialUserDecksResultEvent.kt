/*
 * Reports user decks with a total count. Here decks is a nullable ArrayList that defaults to null,
 * unlike the list-typed result events, whose lists default to empty.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.UserDeckModel

import java.util.ArrayList

class SocialUserDecksResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        bundle: Bundle? = null,
        val decks: ArrayList<UserDeckModel>? = null,
        val total: Int = 0
) : SocialBaseEvent(requestId, status, bundle)
