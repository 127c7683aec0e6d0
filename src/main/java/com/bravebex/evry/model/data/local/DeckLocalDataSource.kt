/*
 * Stores and reads the user's deck list in a generic cache under one fixed record identity. Saving
 * wraps the list in SuccessListResponse and then TimedContainer. Both readers strip the same two
 * layers to get the items back, so the wrapping must stay in step across all three methods.
 */
package com.bravebex.evry.model.data.local

import com.bravebex.flat.interactors.data.SuccessListResponse
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.storage.ICache
import com.bravebex.storage.TimedContainer

import io.reactivex.Observable
import io.reactivex.Single

import javax.inject.Inject

class DeckLocalDataSource @Inject constructor(private val storage: ICache) {

    fun saveUserDecks(decks: List<UserDeckModel>) {
        storage.setByIdentity(
            StorageRecordIdentity(DECKS_IDENTITY, USER_DECKS_IDENTITY), TimedContainer(
                SuccessListResponse(decks)
            )
        )
    }

    fun getUserDecks(): Single<List<UserDeckModel>> {
        return Single.fromCallable {
            // A missing record, or a value that is not a TimedContainer, fails this cast inside
            // the callable, so the Single ends with an error instead of emitting.
            storage.getByIdentity<Any>(
                StorageRecordIdentity(
                    DECKS_IDENTITY,
                    USER_DECKS_IDENTITY
                )
            ) as TimedContainer<SuccessListResponse<UserDeckModel>>
        }
            .map { it.value.items }
    }

    fun observeUserDecks(): Observable<List<UserDeckModel>> {
        return storage.observe<TimedContainer<SuccessListResponse<UserDeckModel>>>(
            StorageRecordIdentity(DECKS_IDENTITY, USER_DECKS_IDENTITY)
        )
            .map { it.value.items }
    }

    companion object {
        /**
         * Both parts of the identity use the same string. Every save and read must build the
         * identity from these constants to reach the same record.
         */
        private const val DECKS_IDENTITY: String = "MyDecks"
        private const val USER_DECKS_IDENTITY: String = "MyDecks"
    }
}
