/*
 * Common base type for the success and error results of T.
 */
package com.bravebex.flat.interactors.data

abstract class Response<out T>
