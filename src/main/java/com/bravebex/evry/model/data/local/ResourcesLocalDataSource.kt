/*
 * Stores resource rows and their optional stats, details and social info through Room DAOs fetched
 * once at construction, and keeps per-source lists of remote resource models in a key-value cache.
 * The grouped create and insert methods write the resource plus any non-null extras in one
 * database transaction. Cached lists are keyed by a type string chosen from the source's class
 * plus the source id, so saving and loading resolve the same key.
 */
package com.bravebex.evry.model.data.local

import android.arch.persistence.room.Transaction
import com.bravebex.evry.model.data.local.entity.Resource
import com.bravebex.evry.model.data.local.entity.ResourceDetails
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import com.bravebex.evry.model.data.local.entity.ResourceStats
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.FeedSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import com.bravebex.storage.ICache
import io.reactivex.Single
import javax.inject.Inject

open class ResourcesLocalDataSource @Inject constructor(
    private val storage: ICache,
    private val database: BraveBexDatabase
) {
    private val resourceDao = database.resourceDao()
    private val resourceStatsDao = database.resourceStatsDao()
    private val resourceDetailsDao = database.resourceDetailsDao()
    private val resourceSocialInfoDao = database.resourceSocialInfoDao()

    fun create(resource: Resource): Long = resourceDao.create(resource)

    fun insert(resource: Resource): Long = resourceDao.insert(resource)

    /**
     * Runs the resource write and each non-null extra inside runInTransaction, so a failure in any
     * DAO call leaves none of the rows committed; a null extra is skipped rather than written.
     */
    @Transaction
    fun create(
        resource: Resource,
        stats: ResourceStats?,
        socialInfo: ResourceSocialInfo?,
        details: ResourceDetails?
    ) {
        database.runInTransaction(Runnable {
            create(resource)
            if (stats != null) {
                resourceStatsDao.create(stats)
            }
            if (details != null) {
                resourceDetailsDao.create(details)
            }
            if (socialInfo != null) {
                resourceSocialInfoDao.create(socialInfo)
            }
        })
    }

    /**
     * Same grouping as the create overload above but through each DAO's insert method, writing the
     * resource first, then stats, details and social info.
     */
    @Transaction
    fun insert(
        resource: Resource,
        stats: ResourceStats?,
        socialInfo: ResourceSocialInfo?,
        details: ResourceDetails?
    ) {
        database.runInTransaction(Runnable {
            insert(resource)
            if (stats != null) {
                resourceStatsDao.insert(stats)
            }
            if (details != null) {
                resourceDetailsDao.insert(details)
            }
            if (socialInfo != null) {
                resourceSocialInfoDao.insert(socialInfo)
            }
        })
    }

    fun update(resource: Resource) {
        resourceDao.update(resource)
    }

    fun observeById(resourceId: String) = resourceDao.observeById(resourceId)

    fun getById(id: String) = resourceDao.getById(id)

    /**
     * A TextSourceModel with id "42" is stored under the key ("RSS_RESOURCES", "42"); an
     * unsupported source type throws here at call time.
     */
    fun saveResources(source: SourceModel, resources: List<ResourceModel>) {
        storage.setByIdentity(StorageRecordIdentity(resolveResourcesType(source), source.id), resources)
    }

    /**
     * The lookup is deferred until subscription; a missing record reads as null and becomes an
     * empty list, and an unsupported source type surfaces as an error of the Single.
     */
    fun getResources(source: SourceModel): Single<List<ResourceModel>> =
        Single.fromCallable {
            @Suppress("UNCHECKED_CAST")
            storage.getByIdentity(StorageRecordIdentity(resolveResourcesType(source), source.id)) as List<ResourceModel>?
                ?: emptyList()
        }

    /**
     * Maps the source's runtime class to its cache type string, with branches checked in the order
     * written; any other SourceModel subtype throws UnsupportedOperationException.
     */
    private fun resolveResourcesType(model: SourceModel) = when (model) {
        is TextSourceModel -> TYPE_RSS_RESOURCES
        is CrawlerSourceModel -> TYPE_CRAWLER_RESOURCES
        is BravebexSourceModel -> TYPE_BRAVEBEX_RESOURCES
        is FeedSourceModel -> TYPE_FEED_RESOURCES
        else -> throw UnsupportedOperationException("This type of source is not supported")
    }

    companion object {
        private const val TYPE_RSS_RESOURCES = "RSS_RESOURCES"
        private const val TYPE_CRAWLER_RESOURCES = "CRAWLER_RESOURCES"
        private const val TYPE_BRAVEBEX_RESOURCES = "BRAVEBEX_RESOURCES"
        private const val TYPE_FEED_RESOURCES = "FEED_RESOURCES"
    }
}
