/*
 * List result that also records a total count and page number.
 */
package com.bravebex.flat.interactors.data

open class SuccessPagedListResponse<out T>(items: List<T>, val total: Int, val page: Int): SuccessListResponse<T>(items)
