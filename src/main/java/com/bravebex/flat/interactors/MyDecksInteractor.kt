/*
 * Keeps the user's deck list as one cached record and keeps it in step with add, remove and edit
 * requests sent over the event bus. Loading goes through the base class's request path, which is
 * given a lambda that posts the deck-list request, and loaded lists are cached before being sent
 * on. Add, remove and edit share one pending request id, so only one of them is in flight at a
 * time. Each result handler patches the cached list and then tells the single subscribed Listener
 * whether the change succeeded.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.interactors.base.CachingInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.SuccessListResponse
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.events.pulse.AddDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.EditDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.MyDecksRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.RemoveDeckRequestEvent
import com.bravebex.networking.services.events.SocialAddDeckResultEvent
import com.bravebex.networking.services.events.SocialEditDeckResultEvent
import com.bravebex.networking.services.events.SocialRemoveDeckResultEvent
import com.bravebex.networking.services.events.SocialUserDecksResultEvent
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.storage.IUiCache
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject

class MyDecksInteractor @Inject
constructor(eventBus: IEventBus, storage: IUiCache) : CachingInteractor<UserDeckModel>(eventBus, storage) {
    // Id of the one add, remove or edit request in flight; 0 means none, and any new mutation call
    // is ignored while it is nonzero.
    private var pendingRequestId: Int = 0

    private var listener: Listener? = null

    override fun collectionName(): String = "MyDecks"

    override fun unsubscribe() {
        super.unsubscribe()
        listener = null
    }

    // Runs initialize only if the base class is not yet initialized, then replaces any earlier
    // listener, since only one is held.
    fun subscribeListener(listener: Listener) {
        if (!initialized) {
            initialize()
        }
        this.listener = listener
    }

    // Gives the base class the record id and a lambda that posts the deck-list request with
    // whatever request id it is handed; bypassCache is passed through for the base class to decide
    // whether the cache is skipped.
    fun loadMyDecks(bypassCache: Boolean = false) {
        request(
            STORAGE_ID,
            { id -> eventBus.post(MyDecksRequestEvent(id)) },
            bypassCache
        )
    }

    // Overwrites the whole cached list record; invalidateSavedMyDecks removes that same record.
    fun saveMyDecks(decks: List<UserDeckModel>) {
        writeToStorage(
            StorageRecordIdentity(collectionName(), STORAGE_ID),
            SuccessListResponse(decks)
        )
    }

    // Wraps one source in a new deck titled with the source's name and keyed in its sources map by
    // the source id, then sends it through addDeck, so it is dropped if another mutation is
    // pending.
    fun addSingleSourceDeck(source: SourceModel) {
        val deck = DeckModel()
        deck.title = source.name
        deck.sources[source.id] = source

        addDeck(UserDeckModel(deck, "custom", true))
    }

    fun addDeck(deck: UserDeckModel) {
        // A fresh id is taken from the shared counter only when nothing is pending; a second call
        // before the result arrives posts nothing.
        if (pendingRequestId == 0) {
            pendingRequestId = NetworkingConstants.nextId.incrementAndGet()
            eventBus.post(AddDeckRequestEvent(pendingRequestId, deck))
        }
    }

    fun invalidateSavedMyDecks() {
        removeFromStorage(StorageRecordIdentity(collectionName(), STORAGE_ID))
    }

    fun removeDeck(deckId: String) {
        if (pendingRequestId == 0) {
            pendingRequestId = NetworkingConstants.nextId.incrementAndGet()
            eventBus.post(RemoveDeckRequestEvent(pendingRequestId, deckId))
        }
    }

    fun updateDeck(deck: UserDeckModel) {
        if (pendingRequestId == 0) {
            pendingRequestId = NetworkingConstants.nextId.incrementAndGet()
            eventBus.post(EditDeckRequestEvent(pendingRequestId, deck))
        }
    }

    fun saveDeckToStorage(deck: UserDeckModel) {
        val identity = StorageRecordIdentity(collectionName(), STORAGE_ID)
        // Replaces the deck with a matching id and keeps list order and size. If no id matches,
        // the list is written back unchanged. Nothing is written when the cached record is not a
        // success list; the listener is told in either case.
        readFromStorage(identity) { response ->
            if (response is SuccessListResponse) {
                val updateList = ArrayList<UserDeckModel>(response.items.size)
                for (oldDeck in response.items) {
                    updateList.add(if (oldDeck.id == deck.id) deck else oldDeck)
                }

                writeToStorage(identity, SuccessListResponse(updateList))
            }
            listener?.onDeckChangesSaved(true)
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: SocialUserDecksResultEvent) {
        // Only results for a request the base class still treats as current are handled; a loaded
        // result with no deck list is reported as an error and is not cached.
        if (isRequestActual(event.requestIdentity)) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val decks = event.decks
                    if (decks != null) {
                        cacheAndSendResponse(SuccessListResponse(decks), event.requestIdentity)
                    } else {
                        sendResponse(ErrorResponse<UserDeckModel>(), event.requestIdentity)
                    }
                }
                SocialBaseEvent.STATUS_FAILED ->
                    sendResponse(ErrorResponse<UserDeckModel>(), event.requestIdentity)
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: SocialRemoveDeckResultEvent) {
        // Handled only when the event's id matches the pending one. On success every cached deck
        // whose id equals the removed id is filtered out, e.g. a cached list A, B, C losing B is
        // written back as A, C.
        if (pendingRequestId == event.requestIdentity) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val identity = StorageRecordIdentity(collectionName(), STORAGE_ID)
                    readFromStorage(identity) { response ->
                        if (response is SuccessListResponse) {
                            val updateDecks = ArrayList<UserDeckModel>()
                            for (deck in response.items) {
                                if (deck.id != event.deckId) {
                                    updateDecks.add(deck)
                                }
                            }

                            writeToStorage(identity, SuccessListResponse(updateDecks))
                        }
                        listener?.onDeckRemoved(true)
                    }
                    // Cleared right after starting the cache read rather than inside its callback,
                    // so the next mutation can be sent.
                    pendingRequestId = 0
                }

                SocialBaseEvent.STATUS_FAILED -> {
                    pendingRequestId = 0
                    listener?.onDeckRemoved(false)
                }
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: SocialEditDeckResultEvent) {
        if (pendingRequestId == event.requestIdentity) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val deck = event.deck
                    // A success without a returned deck still reports the change as saved but
                    // leaves the cache untouched.
                    if (deck != null) {
                        saveDeckToStorage(deck)
                    } else {
                        listener?.onDeckChangesSaved(true)
                    }
                    pendingRequestId = 0
                }

                SocialBaseEvent.STATUS_FAILED -> {
                    listener?.onDeckChangesSaved(false)
                    pendingRequestId = 0
                }
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: SocialAddDeckResultEvent) {
        // On success the returned deck is appended at the end of the cached list; with no deck or
        // no cached success list nothing is written, yet onDeckAdded(true) is still called.
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                val identity = StorageRecordIdentity(collectionName(), STORAGE_ID)
                readFromStorage(identity) { response ->
                    if (response is SuccessListResponse) {
                        val deck = event.deck
                        if (deck != null) {
                            val updateDecks = ArrayList(response.items)
                            updateDecks.add(deck)

                            writeToStorage(identity, SuccessListResponse(updateDecks))
                        }
                    }
                    listener?.onDeckAdded(true)
                }
                pendingRequestId = 0
            }
            SocialBaseEvent.STATUS_FAILED -> {
                listener?.onDeckAdded(false)
                pendingRequestId = 0
            }
        }
    }

    // Builds the interactor from two instances the injector supplies, then runs member injection
    // on it before returning it.
    class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {
        override fun getWithInjector(injector: Injector): Any {
            val interactor = MyDecksInteractor(
                injector.getInstance(KeyRegistry.key8) as IEventBus,
                injector.getInstance(KeyRegistry.key31) as IUiCache
            )
            injector.injectMembers(interactor)
            return interactor
        }
    }

    // Each callback gets true on success and false when the server reports failure;
    // onDeckChangesSaved also fires when saveDeckToStorage is called directly.
    interface Listener {
        fun onDeckAdded(success: Boolean)
        fun onDeckRemoved(success: Boolean)
        fun onDeckChangesSaved(success: Boolean)
    }

    companion object {
        /**
         * Single record id under which the whole deck list is stored and requested.
         */
        const val STORAGE_ID = "MyDecks"
    }

}
