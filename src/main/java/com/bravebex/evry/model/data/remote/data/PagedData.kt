/*
 * Pairs a list of items with a total count; out T lets a PagedData<Sub> be used where a
 * PagedData<Super> is expected.
 */
package com.bravebex.evry.model.data.remote.data

data class PagedData<out T>(
        val total: Int,
        val items: List<T>
)
