/*
 * Success result that holds a whole list of T items.
 */
package com.bravebex.flat.interactors.data

open class SuccessListResponse<out T>(val items: List<T>): SuccessResponse<T>()
