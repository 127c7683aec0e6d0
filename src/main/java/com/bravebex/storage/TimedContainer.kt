/*
 * Pairs a value with its creation time in milliseconds and checks whether whole seconds, minutes
 * or hours have since passed.
 */
package com.bravebex.storage

data class TimedContainer<out T>(val value:T, val timeStamp:Long = System.currentTimeMillis())

/**
 * Integer division truncates, so 1999 ms elapsed counts as 1 second.
 */
fun<T> TimedContainer<T>.laterThanSeconds(seconds:Int):Boolean = (System.currentTimeMillis() - timeStamp) / 1000 >= seconds

fun<T> TimedContainer<T>.laterThanMinutes(minutes:Int):Boolean = (System.currentTimeMillis() - timeStamp) / (60 * 1000) >= minutes

fun<T> TimedContainer<T>.laterThanHours(hours:Int):Boolean = (System.currentTimeMillis() - timeStamp) / (60 * 60 * 1000) >= hours
