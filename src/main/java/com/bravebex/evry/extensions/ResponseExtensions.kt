package com.bravebex.evry.extensions

import com.bravebex.evry.model.data.remote.data.PagedData
import com.bravebex.evry.model.data.remote.data.PagedDataObject
import io.reactivex.Single
import retrofit2.HttpException
import retrofit2.Response

/**
 * The header in which the server reports the number of all items when a response holds one page.
 */
private const val TOTAL_COUNT_HEADER = "X-Total-Count"

/**
 * An unsuccessful response fails the Single with HttpException, which ErrorHandler reads.
 */
private fun <T> Response<T>.bodyOrThrow(): T? {
    if (!isSuccessful) {
        throw HttpException(this)
    }
    return body()
}

/**
 * Without the total header the page size stands for the total.
 */
private fun Response<*>.total(itemsCount: Int): Int =
        headers().get(TOTAL_COUNT_HEADER)?.toIntOrNull() ?: itemsCount

fun <T> Single<Response<List<T>>>.mapToPagedData(): Single<PagedData<T>> = map { response ->
    val items = response.bodyOrThrow() ?: emptyList()
    PagedData(response.total(items.size), items)
}

fun <T> Single<Response<T>>.mapToPagedDataObject(): Single<PagedDataObject<T>> = map { response ->
    val item = response.bodyOrThrow()
    PagedDataObject(response.total(if (item == null) 0 else 1), item)
}
