// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime, Kotlin extensions), which no
// registry serves. Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber

import kotlin.reflect.KClass

fun <T : Any> Injector.getInstance(type: KClass<T>): T = getInstance(type.java)

inline fun <reified T : Any> Injector.getInstance(): T = getInstance(T::class.java)
