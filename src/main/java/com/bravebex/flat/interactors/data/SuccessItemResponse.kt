/*
 * Success result that holds exactly one item of type T.
 */
package com.bravebex.flat.interactors.data

open class SuccessItemResponse<out T>(val item: T): SuccessResponse<T>()
