/*
 * Success result with no payload, extended by item and list results.
 */
package com.bravebex.flat.interactors.data

open class SuccessResponse<out T>: Response<T>()
