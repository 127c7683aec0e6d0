/*
 * UI-side storage contract that adds a full wipe and a list of collection names.
 */
package com.bravebex.storage

interface IUiCache : IUiLocalStorage {
    fun clearCache()
    fun getAllCollectionsNames(): Set<String>
}
