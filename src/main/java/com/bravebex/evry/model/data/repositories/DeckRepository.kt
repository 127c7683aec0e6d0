/*
 * Keeps user decks in a local store that is refreshed from the remote source, while plain reads
 * and observation use only the local side.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.DeckLocalDataSource
import com.bravebex.evry.model.data.remote.DeckRemoteDataSource
import com.bravebex.networking.model.UserDeckModel
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class DeckRepository @Inject constructor(
    private val localDataSource: DeckLocalDataSource,
    private val remoteDataSource: DeckRemoteDataSource
) {

    /**
     * The remote list is saved locally in doOnSuccess, before subscribers receive it. If the
     * remote call fails, nothing is saved and the error passes on.
     */
    fun refreshUserDecks(): Single<List<UserDeckModel>> {
        return remoteDataSource.getUserDecks()
            .doOnSuccess {
                localDataSource.saveUserDecks(it)
            }
    }

    fun getUserDecks(): Single<List<UserDeckModel>> {
        return localDataSource.getUserDecks()
    }

    fun observeUserDecks(): Observable<List<UserDeckModel>> {
        return localDataSource.observeUserDecks()
    }
}
