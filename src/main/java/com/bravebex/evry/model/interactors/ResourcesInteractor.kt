/*
 * Bridges the UI layer and ResourcesRepository for content resources, and every public call
 * returns the repository's stream passed through withDefaults with the injected schedulers.
 * loadResources fans out one repository request per source and merges the results. updateResource
 * turns one network ResourceModel into the four local records the repository stores: resource,
 * stats, social info and details. The remaining calls change or observe reactions, tags, comment
 * counts and whole resources by id. calculateRating is plain arithmetic over a reaction map and
 * uses no streams.
 */
package com.bravebex.evry.model.interactors

import android.util.ArrayMap
import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.local.entity.Resource
import com.bravebex.evry.model.data.local.entity.ResourceDetails
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import com.bravebex.evry.model.data.local.entity.ResourceStats
import com.bravebex.evry.model.data.repositories.ResourcesRepository
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import io.reactivex.Observable
import java.net.MalformedURLException
import java.net.URL
import javax.inject.Inject

open class ResourcesInteractor @Inject constructor(
    private val schedulers: SchedulersProvider,
    private val resourcesRepository: ResourcesRepository
) {
    /**
     * flatMap merges the per-source streams, so lists arrive as each source answers rather than in
     * list order; an empty sources list completes without emitting.
     */
    fun loadResources(sources: List<SourceModel>): Observable<SourceResourceList> =
        Observable.fromIterable(sources)
            .flatMap { channel -> loadSourceResources(channel) }
            .withDefaults(schedulers)

    /**
     * Lists of size zero are filtered out, so a source with nothing to show emits nothing. Any
     * repository error becomes one entry with failed = true and empty items, so one failing source
     * does not end the merged stream in loadResources.
     */
    private fun loadSourceResources(sourceModel: SourceModel): Observable<SourceResourceList> =
        resourcesRepository.loadResources(sourceModel)
            .filter { it.size > 0 }
            .map { SourceResourceList(source = sourceModel, items = it) }
            .onErrorReturn {
                SourceResourceList(
                    source = sourceModel,
                    items = arrayListOf(),
                    failed = true
                )
            }

    /**
     * The type mapping runs while the arguments are built, so a type other than 0 (video) or 1
     * (article) throws IllegalStateException from this call itself rather than as a stream error.
     * emotionsAmounts must hold at least as many values as EMOTIONS_TAGS, because each tag is read
     * by its index.
     */
    fun updateResource(item: ResourceModel) =
        resourcesRepository.createResource(
            resource = Resource(
                id = item.schemeId,
                title = item.title,
                previewUrl = item.icon,
                type = when (item.type) {
                    0 -> "video"
                    1 -> "article"
                    else -> error("Unsupported resource type: ${item.type}")
                },
                isNotSafe = item.notSafe,
                createdTs = item.created
            ),
            stats = ResourceStats(
                resourceId = item.schemeId,
                reactionCount = item.reactionCount,
                viewCount = item.viewCount,
                commentCount = item.commentCount,
                reactions = ArrayMap<String, Int>().also { amounts ->
                    DomainConstants.EMOTIONS_TAGS.forEachIndexed { i, emotion ->
                        val amount = item.emotionsAmounts[i]
                        // the current user's own reaction is left out of its counter
                        amounts[emotion] = amount

                        // The amount > 0 check keeps a count from going negative. For example, 5
                        // for the user's own emotion is stored as 4, while 0 stays 0.
                        if (amount > 0 && item.reactionTag == emotion) {
                            amounts[emotion] = amount - 1
                        }
                    }

                    // Like and dislike counts are written after the emotion loop under fixed keys
                    // and are stored as received, without the own-reaction reduction.
                    amounts["like"] = item.likeAmount
                    amounts["dislike"] = item.dislikeAmount
                }
            ),
            socialInfo = ResourceSocialInfo(
                resourceId = item.schemeId,
                myReaction = item.reactionTag,
                myTags = ArrayList<String>().also { tagIds ->
                    if (item.isBookmarked) {
                        // A bookmark is kept as the "save" tag; a resource that is not bookmarked
                        // gets an empty tag list.
                        tagIds.add("save")
                    }
                }
            ),
            details = ResourceDetails(
                resourceId = item.schemeId,
                url = item.url,
                author = item.contentAuthor,
                description = item.description,
                publicationDateTs = item.created,
                videoMetatags = ArrayList(item.metaTags),
                durationMs = item.duration
            )
        ).withDefaults(schedulers)

    /**
     * A non-null reaction is posted, and null deletes the user's current reaction.
     */
    fun updateMyReaction(resourceId: String, myReaction: String?) =
        (myReaction?.let { reaction ->
            resourcesRepository.postMyReaction(resourceId, reaction)
        } ?: resourcesRepository.deleteMyReaction(resourceId)).withDefaults(schedulers)

    fun postResourceTag(id: String, tagId: String) =
        resourcesRepository.postResourceTag(id, tagId)
            .withDefaults(schedulers)

    fun deleteResourceTag(id: String, tagId: String) =
        resourcesRepository.deleteResourceTag(id, tagId)
            .withDefaults(schedulers)

    /**
     * Reads the stored stats first, then writes back a copy with one more comment, so 7 becomes 8.
     * The other fields keep the values that were read.
     */
    fun incrementCommentsCount(resourceId: String) =
        resourcesRepository.getResourceStatsById(resourceId)
            .flatMapCompletable { stats ->
                resourcesRepository.updateResourceStats(
                    stats = stats.copy(
                        commentCount = stats.commentCount + 1
                    )
                )
            }
            .withDefaults(schedulers)

    fun observeResource(resourceId: String) =
        resourcesRepository.observeResourceById(resourceId)
            .withDefaults(schedulers)

    fun observeResourceStats(resourceId: String) =
        resourcesRepository.observeResourceStatsById(resourceId)
            .withDefaults(schedulers)

    fun observeResourceSocialInfo(resourceId: String) =
        resourcesRepository.observeResourceSocialInfoById(resourceId)
            .withDefaults(schedulers)

    fun loadResource(resourceId: String) =
        resourcesRepository.loadResource(resourceId)
            .withDefaults(schedulers)

    /**
     * All arguments are passed through unchanged except title.
     */
    @Suppress("LongParameterList")
    fun createResource(
        resourceId: String,
        title: String,
        url: String,
        type: String,
        previewUrl: String? = null,
        author: String? = null,
        description: String? = null,
        publicationDateTs: Long? = null,
        videoMetatags: ArrayList<String>? = null,
        durationMs: Long? = null
    ) = resourcesRepository.sendResource(
        resourceId = resourceId,
        title = title.ifEmpty {
            // An empty title falls back to the host name of url. If url cannot be parsed, the raw
            // url string is used as the title instead.
            try {
                URL(url).host
            } catch (e: MalformedURLException) {
                url
            }
        },
        url = url,
        type = type,
        previewUrl = previewUrl,
        author = author,
        description = description,
        publicationDateTs = publicationDateTs,
        videoMetatags = videoMetatags,
        durationMs = durationMs
    ).withDefaults(schedulers)

    /**
     * Every count in reactions adds to the rating except "dislike", which subtracts. The user's
     * own reaction then adds one more point, or takes one away if it is a dislike.
     */
    fun calculateRating(reaction: String, reactions: ArrayMap<String, Int>): Int {
        val generalRating = reactions.entries.fold(0) { acc, (key, amount) ->
            if (key == "dislike") {
                return@fold acc - amount
            }

            acc + amount
        }

        // For example, like=3, dislike=1 and one emotion tag at 2 give 3 - 1 + 2 = 4. The reaction
        // "like" or any EMOTIONS_TAGS entry makes that 5, "dislike" makes it 3, and any other
        // string leaves it at 4.
        return when (reaction) {
            "dislike" -> generalRating - 1
            "like" -> generalRating + 1
            in DomainConstants.EMOTIONS_TAGS -> generalRating + 1
            else -> generalRating
        }
    }
}
