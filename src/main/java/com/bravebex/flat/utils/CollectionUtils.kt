/*
 * List helpers that match items by modelId rather than by equality.
 */
package com.bravebex.flat.utils

import com.bravebex.networking.pulse.services.data.IModelWithId

/**
 * Every element with the same modelId is replaced, not just the first, and the item is appended
 * only when none matched.
 */
fun <T : IModelWithId> MutableList<T>.addOrReplace(externalItem: T) {
    var isAdded = false
    forEachIndexed { index, item ->
        if (item.modelId == externalItem.modelId) {
            this[index] = externalItem
            isAdded = true
        }
    }
    if (!isAdded) {
        add(externalItem)
    }
}

/**
 * Removes the first item whose modelId matches and returns the index it held, or null when no item
 * matches.
 */
fun <T : IModelWithId> MutableList<T>.removeWithIndex(externalItem: T): Int? {
    forEachIndexed { index, item ->
        if (item.modelId == externalItem.modelId && remove(item)) {
            return index
        }
    }
    return null
}
