/*
 * Failed result, optionally carrying the exception that caused the failure.
 */
package com.bravebex.flat.interactors.data

open class ErrorResponse<out T>(val cause: Exception? = null): Response<T>()
