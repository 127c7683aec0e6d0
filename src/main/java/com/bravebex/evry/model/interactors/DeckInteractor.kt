/*
 * Exposes deck data to callers: it loads the resources behind a deck's sources and refreshes,
 * observes or reads the user's decks. Observed and read deck lists drop disabled decks, and every
 * stream goes through withDefaults.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.repositories.DeckRepository
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.networking.model.UserDeckModel
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class DeckInteractor @Inject constructor(
        private val schedulers: SchedulersProvider,
        private val resourcesInteractor: ResourcesInteractor,
        private val deckRepository: DeckRepository
) {

    /**
     * Only the values of the deck's sources map are passed, in the map's iteration order; the keys
     * are dropped.
     */
    fun loadDeckResources(deck: UserDeckModel): Observable<SourceResourceList> =
            resourcesInteractor.loadResources(deck.sources.values.toList())
                    .withDefaults(schedulers)

    /**
     * Unlike the observe and get methods, the refreshed list is returned unfiltered, so it
     * includes disabled decks.
     */
    fun refreshUserDecks(): Single<List<UserDeckModel>> = deckRepository
            .refreshUserDecks()
            .withDefaults(schedulers)

    /**
     * The enabled filter runs on each emitted list, so a deck that becomes disabled drops out of
     * the next emission.
     */
    fun observeUserDecks(): Observable<List<UserDeckModel>> = deckRepository
            .observeUserDecks()
            .map { items ->
                items.filter { it.enabled }
            }
            .withDefaults(schedulers)

    fun getUserDecks(): Single<List<UserDeckModel>> = deckRepository
            .getUserDecks()
            .map { items ->
                items.filter { it.enabled }
            }
            .withDefaults(schedulers)

}
