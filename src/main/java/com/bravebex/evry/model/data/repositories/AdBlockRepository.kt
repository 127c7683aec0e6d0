/*
 * Thin facade over AdBlockLocalDataSource: the enabled flag is read and written synchronously,
 * while the domain blacklist comes back as the data source's RxJava Single, unchanged.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.AdBlockLocalDataSource

import io.reactivex.Single

import java.util.HashSet

import javax.inject.Inject

class AdBlockRepository @Inject constructor(val adBlockLocalDataSource: AdBlockLocalDataSource) {
    fun isAdBlockEnabled(): Boolean = adBlockLocalDataSource.isAdBlockEnabled()

    fun setAdBlockEnabled(value: Boolean) {
        adBlockLocalDataSource.setAdBlockEnabled(value)
    }

    fun getDomainsBlackList(): Single<HashSet<String>> = adBlockLocalDataSource.getDomainsBlackList()
}
