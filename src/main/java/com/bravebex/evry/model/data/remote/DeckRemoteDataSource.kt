package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.networking.model.UserDeckModel

import io.reactivex.Single

import javax.inject.Inject

/**
 * Returns decks exactly as BraveBexApi yields them, with no mapping or caching.
 */
class DeckRemoteDataSource @Inject constructor(private val api: BraveBexApi) {

    fun getUserDecks(): Single<List<UserDeckModel>> {
        return api.getUserDecks()
    }
}
