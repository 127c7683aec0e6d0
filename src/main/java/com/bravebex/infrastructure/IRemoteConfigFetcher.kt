package com.bravebex.infrastructure

/**
 * Remote configuration: fetch refreshes the values (kept for cacheExpiration seconds) and calls
 * back once they are active; the getters read a value by key.
 */
interface IRemoteConfigFetcher {
    fun fetch(cacheExpiration: Long, callback: (() -> Any?)?)

    fun getRemoteBoolean(value: String): Boolean

    fun getRemoteString(value: String): String

    fun getRemoteLong(value: String): Long
}
