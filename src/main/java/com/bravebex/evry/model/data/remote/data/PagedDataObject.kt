/*
 * Pairs a total count with at most one item, which is null when absent.
 */
package com.bravebex.evry.model.data.remote.data

data class PagedDataObject<out T>(
    val total: Int,
    val item: T?
)
