/*
 * Stores source-domain records in the injected cache and reads them back by id. Each record is
 * saved under a key made of one fixed group name and the record's id, so saving an existing id
 * replaces it.
 */
package com.bravebex.evry.model.data.local

import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.storage.ICache
import javax.inject.Inject

class SourceDomainLocalDataSource @Inject constructor(
        private val storage: ICache
) {

    fun saveAll(sourceDomains: List<SourceDomainData>) {
        sourceDomains.forEach {
            storage.setByIdentity(StorageRecordIdentity(SOURCE_DOMAINS, it.id), it)
        }
    }

    /**
     * Yields null when no record is stored for the id.
     */
    fun getById(id: String) =
            storage.getByIdentity(StorageRecordIdentity(SOURCE_DOMAINS, id)) as SourceDomainData?

    companion object {
        private const val SOURCE_DOMAINS = "SOURCE_DOMAINS"
    }
}
