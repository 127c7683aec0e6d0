package com.bravebex.tools

import android.os.Bundle

/**
 * A list loaded page by page, refreshed from local storage or the server; getStatus() gives one
 * of PaginationItemsHolder's STATUS_ values.
 */
interface IPaginationItemsHolder {
    fun requestMore()

    fun resetRequestMore()

    fun updateLocal()

    fun updateLocalOrRequestIfEmpty()

    fun updateRemote()

    fun clear()

    fun clearAndRequest()

    fun getStatus(): Int

    fun isEmpty(): Boolean

    fun saveInstanceState(bundle: Bundle)

    fun restoreInstanceState(bundle: Bundle)
}
