package com.bravebex.infrastructure

/**
 * Remote configuration: fetch refreshes the values (kept for cacheExpiration seconds) and calls
 * back once they are active; the getters read a value by key.
 */
interface IRemoteConfigFetcher {
    fun fetch(cacheExpiration: Long, callback: (() -> Any?)?)

    fun getRemoteBoolean(key: String): Boolean

    fun getRemoteString(key: String): String

    fun getRemoteLong(key: String): Long
}
