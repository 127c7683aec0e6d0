/*
 * Keeps resource data in sync between a local store and a remote service, and exposes the data as
 * RxJava streams. The local store keeps resources, stats and social info as separate parts.
 * Reaction and tag changes are written locally first, and the remote call is chained after them
 * with andThen, so it starts only once the local step completes. Single-resource loads fetch from
 * the remote source, convert the payload and insert it locally, and fall back to the stored copy
 * on error. List loads emit the cached list before the network list.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.ResourcesLocalDataSource
import com.bravebex.evry.model.data.local.ResourcesSocialInfoLocalDataSource
import com.bravebex.evry.model.data.local.ResourcesStatsLocalDataSource
import com.bravebex.evry.model.data.local.entity.Resource
import com.bravebex.evry.model.data.local.entity.ResourceDetails
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import com.bravebex.evry.model.data.local.entity.ResourceStats
import com.bravebex.evry.model.data.remote.ResourcesRemoteDataSource
import com.bravebex.evry.model.data.remote.TypeConverters
import com.bravebex.evry.model.data.remote.data.v4.ResourceDetailsData
import com.bravebex.evry.model.data.remote.data.v4.ResourcePostData
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

open class ResourcesRepository
@Inject constructor(
    private val resourcesRemoteDataSource: ResourcesRemoteDataSource,
    private val resourcesLocalDataSource: ResourcesLocalDataSource,
    private val resourcesSocialInfoLocalDataSource: ResourcesSocialInfoLocalDataSource,
    private val resourcesStatsLocalDataSource: ResourcesStatsLocalDataSource
) {
    fun createResource(
        resource: Resource,
        stats: ResourceStats,
        socialInfo: ResourceSocialInfo,
        details: ResourceDetails
    ): Completable {
        // fromCallable delays the insert until someone subscribes, so nothing is written if the
        // Completable is never subscribed. An exception thrown by insert reaches the subscriber as
        // onError.
        return Completable.fromCallable {
            resourcesLocalDataSource.insert(resource, stats, socialInfo, details)
        }
    }

    fun observeResourceById(resourceId: String): Flowable<Resource> =
        resourcesLocalDataSource.observeById(resourceId)

    fun observeResourceStatsById(resourceId: String): Flowable<ResourceStats> =
        resourcesStatsLocalDataSource.observeById(resourceId)

    fun getResourceStatsById(resourceId: String): Single<ResourceStats> =
        resourcesStatsLocalDataSource.getById(resourceId)

    fun updateResourceStats(stats: ResourceStats): Completable {
        return Completable.fromCallable {
            resourcesStatsLocalDataSource.update(stats)
        }
    }

    fun observeResourceSocialInfoById(resourceId: String): Flowable<ResourceSocialInfo> =
        resourcesSocialInfoLocalDataSource.observeById(resourceId)

    fun postMyReaction(id: String, reaction: String): Completable {
        // The local reaction is written before the remote post. If the remote call fails, the
        // stream errors, but this method does not undo the local change.
        return Completable.fromCallable {
            resourcesSocialInfoLocalDataSource.updateMyReaction(id, reaction)
        }.andThen(resourcesRemoteDataSource.postMyReaction(id, reaction))
    }

    fun deleteMyReaction(id: String): Completable {
        return Completable.fromCallable {
            // Passing null clears the stored reaction. As in postMyReaction, the remote delete
            // runs only after the local update succeeds.
            resourcesSocialInfoLocalDataSource.updateMyReaction(id, null)
        }.andThen(resourcesRemoteDataSource.deleteMyReaction(id))
    }

    fun postResourceTag(id: String, tagId: String): Completable {
        // addResourceTag already returns a Completable, so no fromCallable wrapper is needed. A
        // local failure stops the chain before the remote call.
        return resourcesSocialInfoLocalDataSource
            .addResourceTag(id, tagId)
            .andThen(resourcesRemoteDataSource.postResourceTag(id, tagId))
    }

    fun deleteResourceTag(id: String, tagId: String): Completable {
        return resourcesSocialInfoLocalDataSource
            .deleteResourceTag(id, tagId)
            .andThen(resourcesRemoteDataSource.deleteResourceTag(id, tagId))
    }

    fun loadResources(source: SourceModel): Observable<List<ResourceModel>> {
        // Cached resources first, then fresh ones from the network (falling back to the cache on error)
        return Observable.concat(
                resourcesLocalDataSource.getResources(source).toObservable(),
                resourcesRemoteDataSource.getResources(source)
                        .doOnNext { resourcesLocalDataSource.saveResources(source, it) }
                        .onErrorResumeNext(resourcesLocalDataSource.getResources(source).toObservable())
        )
    }

    fun loadResource(resourceId: String): Single<Resource> {
        return resourcesRemoteDataSource.getById(resourceId)
                .map { resourceData ->
                    val resource = TypeConverters.convert(resourceData)
                    // Social info is converted first because its myReaction is fed into the stats
                    // conversion. If the payload has no socialInfo, stats are built with a null
                    // reaction.
                    val socialInfo = resourceData.socialInfo?.let { TypeConverters.convert(resourceId, it) }
                    val stats = resourceData.stats?.let { TypeConverters.convert(resourceId, it, socialInfo?.myReaction) }
                    // Any part missing from the payload stays null and is passed to insert as
                    // null. Details take the id and type from the converted resource rather than
                    // from the resourceId argument.
                    val details = resourceData.data?.let { TypeConverters.convert(resource.id, it, resource.type) }
                    resourcesLocalDataSource.insert(resource, stats, socialInfo, details)
                    resource
                }.onErrorResumeNext(resourcesLocalDataSource.getById(resourceId))
    }

    fun sendResource(
        resourceId: String,
        title: String,
        url: String,
        type: String,
        previewUrl: String?,
        author: String?,
        description: String?,
        publicationDateTs: Long?,
        videoMetatags: ArrayList<String>?,
        durationMs: Long?
    ): Single<Resource> {
        val resourceDetails = ResourceDetailsData(
                url,
                author,
                description,
                publicationDateTs,
                videoMetatags,
                durationMs
        )
        val resourceData = ResourcePostData(
                resourceId,
                title,
                previewUrl,
                type,
                resourceDetails
        )
        // The local rows are created only after the remote send succeeds. The value that
        // sendResource emits is ignored, and the returned Resource is built from the method
        // arguments.
        return resourcesRemoteDataSource.sendResource(resourceData)
                .map {
                    // The timestamp argument is the device's current time in milliseconds, taken
                    // when the send succeeds.
                    val resource = Resource(
                            resourceId,
                            title,
                            "",
                            type,
                            false,
                            System.currentTimeMillis()
                    )
                    val details = ResourceDetails(
                            resourceId,
                            url,
                            author,
                            description,
                            publicationDateTs,
                            videoMetatags,
                            durationMs
                    )
                    // Stats and social info are built from the id alone, so they hold whatever
                    // defaults those types define.
                    val stats = ResourceStats(resourceId)
                    val info = ResourceSocialInfo(resourceId)
                    resourcesLocalDataSource.insert(resource, stats, info, details)
                    resource
                }
    }

}
