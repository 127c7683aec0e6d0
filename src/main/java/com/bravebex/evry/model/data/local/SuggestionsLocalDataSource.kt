/*
 * Keeps search suggestions in memory per query, plus a history list that is loaded lazily from the
 * cache and written back after each change. Each history method runs inside an Rx callable, so
 * nothing happens until subscription. Each one first calls loadHistory, so the in-memory list is
 * filled before it is read or modified.
 */
package com.bravebex.evry.model.data.local

import com.bravebex.flat.models.SuggestionModel
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.storage.ICache
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SuggestionsLocalDataSource @Inject constructor(
        private val storage: ICache
) {
    /**
     * Not persisted: entries last only as long as this singleton, and saving a repeated query
     * replaces its earlier list.
     */
    private val queryResults: MutableMap<String, List<SuggestionModel>> = hashMapOf()
    private var history: MutableList<SuggestionModel> = mutableListOf()

    fun saveAll(query: String, suggestions: List<SuggestionModel>) {
        queryResults[query] = suggestions
    }

    /**
     * Returns null rather than an empty Single when the query was never saved.
     */
    fun getByQuery(query: String): Single<List<SuggestionModel>>? {
        return queryResults[query]?.let { Single.just(it) }
    }

    fun getAllHistory(): Single<List<SuggestionModel>> {
        return Single.fromCallable {
            loadHistory()

            history
        }
    }

    fun getHistoryByQuery(query: String): Single<List<SuggestionModel>> {
        return Single.fromCallable {
            loadHistory()

            history.filter {
                // Case-sensitive substring match on the suggestion text.
                it.text.contains(query)
            }
        }
    }

    fun updateHistory(suggestion: SuggestionModel): Completable {
        return Completable.fromCallable {
            loadHistory()

            if(history.isEmpty()) {
                history.add(suggestion)
            } else {
                // Moves the suggestion to the front; remove relies on SuggestionModel equality, so
                // an equal entry is dropped before the re-insert.
                history.remove(suggestion)
                history.add(0, suggestion)

            }

            // Keeps the first entry per url, so the newest wins. For example, [c(url1), a(url2),
            // b(url1)] becomes [c, a].
            history = history.distinctBy { it.url }.toMutableList()

            storage.setByIdentity(StorageRecordIdentity(SUGGESTION_HISTORY_FOLDER, SUGGESTIONS_HISTORY), history)
        }
    }

    fun removeHistory(suggestion: SuggestionModel): Completable {
        return Completable.fromCallable {
            loadHistory()

            if(history.isNotEmpty()) {
                history.remove(suggestion)
            }

            storage.setByIdentity(StorageRecordIdentity(SUGGESTION_HISTORY_FOLDER, SUGGESTIONS_HISTORY), history)
        }
    }

    private fun loadHistory() {
        // The cache is read only while the in-memory list is empty; otherwise memory is treated as
        // current.
        if (history.isEmpty()) {
            (storage.getByIdentity(StorageRecordIdentity(SUGGESTION_HISTORY_FOLDER, SUGGESTIONS_HISTORY)) as List<SuggestionModel>?)?.let {
                history.addAll(it)
            }
        }
    }

    companion object {
        private const val SUGGESTION_HISTORY_FOLDER = "SUGGESTIONS_HISTORY"
        private const val SUGGESTIONS_HISTORY = "SUGGESTIONS_HISTORY"
    }
}
