/*
 * Converts resource models to and from Android Bundles and other data holders. The payload
 * property builds an outgoing Bundle by resource type, adding video or article fields on top of a
 * shared base bundle. The from* factories build models from network items, plain bundles, remote
 * video descriptions and bookmarks, using parseResourceType and parseSource to map type strings
 * and source bundles. updateInfo pushes social data from updated models into matching models in
 * this list and returns the indices it touched.
 */
package com.bravebex.flat.utils

import android.os.Bundle
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.data.BookmarkData
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import com.bravebex.networking.services.models.sources.UnspecifiedSourceModel
import com.bravebex.remote.services.data.RemoteVideoItemDescription

/**
 * Type 0 (video) and 1 (text) match the codes returned by parseResourceType; any other type yields
 * an empty Bundle with no metaTags or title.
 */
val ResourceModel.payload: Bundle
    get() = when (type) {
        0 -> {
            buildVideoBundle(this)
        }

        1 -> {
            buildArticleBundle(this)
        }

        else -> {
            Bundle()
        }
    }

/**
 * Strings are written only when non-empty, so a reader of a missing key gets its own default
 * instead of an empty string.
 */
private fun buildBaseBundle(model: ResourceModel): Bundle =
    Bundle().apply {
        // Falls back to default tags for the resource type when the model has none
        putStringArray("metaTags", if (model.metaTags.isEmpty()) {
            // For example, a type-0 model with no tags gets ["flat", "2d"], while a type-5 model
            // still gets an empty metaTags array.
            when (model.type) {
                0 -> listOf("flat", "2d")
                1 -> listOf("text")
                else -> listOf()
            }
        } else {
            model.metaTags
        }
        .toTypedArray()
        )
        if (model.title.isNotEmpty()) {
            putString("title", model.title)
        }
        if (model.icon.isNotEmpty()) {
            putString("icon", model.icon)
        }
        if (model.url.isNotEmpty()) {
            putString("url", model.url)
        }
        if (model.description.isNotEmpty()) {
            putString("description", model.description)
        }
        model.provider?.id?.takeIf { it.isNotEmpty() }?.let {
            putString("source", it)
        }
    }

/**
 * Duration is always written, so a model with no duration sends 0.
 */
private fun buildVideoBundle(model: ResourceModel): Bundle =
    buildBaseBundle(model).apply {
        putLong("duration", model.duration)
    }

private fun buildArticleBundle(model: ResourceModel): Bundle =
    buildBaseBundle(model).apply {
        // creationDate goes out under "pubDate", the key that fromResourceItem and fromBundle read
        // back into creationDate.
        putLong("pubDate", model.creationDate)
        if (model.contentAuthor.isNotEmpty()) {
            putString("author", model.contentAuthor)
        }
        if (model.categories.isNotEmpty()) {
            putStringArray("categories", model.categories.toTypedArray())
        }
    }

/**
 * With idFromPayload the id comes from the payload's "_id", otherwise from item.id. A null payload
 * gives an empty title and type 0, because parseResourceType(null) falls back to video.
 */
fun ResourceModel.Companion.fromResourceItem(item: ResourceItem, idFromPayload: Boolean = true): ResourceModel {
    return ResourceModel(
        if (idFromPayload)
            item.payload?.getString("_id").orEmpty()
        else
            item.id,
        item.payload?.getString("title").orEmpty(),
        parseResourceType(item.payload?.getString("type"))
    ).apply {
        created = item.created
        // A null item.type leaves reactionTag at its model default.
        item.type?.let {
            reactionTag = it
        }
        // Bundle getters return 0 or false for absent keys, so missing counters and flags become 0
        // or false. Without any payload, every field here keeps its model default.
        item.payload?.let { payload ->
            viewCount = payload.getInt("viewCount")
            commentCount = payload.getInt("commentCount")
            reactionCount = payload.getInt("reactionCount")
            totalConnectionCount = payload.getInt("totalConnectionCount")
            duration = payload.getLong("duration")
            creationDate = payload.getLong("pubDate")
            isBookmarked = payload.getBoolean("isBookmarkedByMe")
            metaTags = payload.getStringArray("metaTags")?.toList() ?: arrayListOf()
            connections = payload.getParcelableArrayList<ProfileItem>("connections") ?: arrayListOf()
            notSafe = payload.getBoolean("notSafe")
            provider = payload.getBundle("source")?.let { parseSource(it) }
            // Optional strings overwrite a field only when present, so constructor defaults
            // survive otherwise.
            payload.getString("description")?.let { description = it }
            payload.getString("icon")?.let { icon = it }
            payload.getString("ownerFacebookId")?.let { ownerId = it }
            payload.getString("url")?.let { url = it }
            payload.getString("author")?.let { contentAuthor = it }
            // eventsPerPage is a Bundle keyed by tag name. Each count is stored at that tag's
            // position in EMOTIONS_TAGS, and absent tags read as 0. An empty bundle is skipped and
            // leaves emotionsAmounts unchanged; the loop assumes that array holds at least
            // EMOTIONS_TAGS.size slots.
            payload.getBundle("eventsPerPage")
                ?.takeIf { !it.isEmpty }
                ?.let { bundle ->
                    for (index in 0 until DomainConstants.EMOTIONS_TAGS.size) {
                        emotionsAmounts[index] = bundle.getInt(DomainConstants.EMOTIONS_TAGS[index])
                    }
                }
        }
    }
}

/**
 * Copies the description fields one to one. facebookScope becomes "" when the payloads lack it.
 */
fun ResourceModel.Companion.fromRemoteVideoItemDescription(item: RemoteVideoItemDescription): ResourceModel
    = ResourceModel(item.getSchemeId(), item.title).apply {
        description = item.description
        icon = item.icon
        viewCount = item.viewCount
        commentCount = item.commentCount
        reactionCount = item.reactionCount
        created = item.created
        duration = item.duration
        provider = item.source
        comments = item.comments
        connections = item.connections
        totalConnectionCount = item.totalConnectionCount
        reactionTag = item.myReaction
        isBookmarked = item.isBookmarkedByMe
        emotionsAmounts = item.reactionsAmounts
        metaTags = item.metaTags
        item.ownerFacebookId?.let { ownerId = it }
        facebookScope = item.payloads.getString("facebookScope", "")
    }

/**
 * Uses different keys from fromResourceItem: the id is read from "uid", the type from
 * "resourceType", and eventsPerPage is a flat IntArray, not a Bundle.
 */
fun ResourceModel.Companion.fromBundle(bundle: Bundle): ResourceModel {
    return ResourceModel(
        bundle.getString("uid").orEmpty(),
        bundle.getString("title").orEmpty(),
        parseResourceType(bundle.getString("resourceType"))
    ).apply {
        // The stored value is scaled by 1000, so 1500 in the bundle becomes 1500000 in created.
        created = bundle.getLong("created_ts") * 1000
        viewCount = bundle.getInt("viewCount")
        commentCount = bundle.getInt("commentCount")
        reactionCount = bundle.getInt("reactionCount")
        totalConnectionCount = bundle.getInt("totalConnectionCount")
        duration = bundle.getLong("duration")
        creationDate = bundle.getLong("pubDate")
        isBookmarked = bundle.getBoolean("isBookmarkedByMe")
        notSafe = bundle.getBoolean("notSafe")
        provider = bundle.getBundle("source")?.let { parseSource(it) }
        // Missing tags leave metaTags as they were; present ones are copied into a new ArrayList.
        bundle.getStringArray("metaTags")?.let {
            val tags = ArrayList<String>()
            tags.addAll(it)
            metaTags = tags
        }
        // A missing array becomes a zero-filled array with one slot per emotion tag.
        emotionsAmounts = bundle.getIntArray("eventsPerPage") ?: IntArray(DomainConstants.EMOTIONS_TAGS.size)
        bundle.getString("description")?.let { description = it }
        bundle.getString("icon")?.let { icon = it }
        bundle.getString("ownerFacebookId")?.let { ownerId = it }
        bundle.getString("url")?.let { url = it }
        bundle.getString("author")?.let { contentAuthor = it }
        // The "emoji" key feeds reactionTag.
        bundle.getString("emoji")?.let { reactionTag = it }
    }
}

fun ResourceModel.Companion.fromBookmarkModel(bookmark: BookmarkData): ResourceModel
    = ResourceModel(
            bookmark.getSchemeId(),
            bookmark.title,
            parseResourceType(bookmark.resourceType)
        ).apply {
            created = bookmark.created
            viewCount = bookmark.viewCount
            commentCount = bookmark.commentCount
            duration = bookmark.duration
            reactionCount = bookmark.reactionCount
            description = bookmark.description
            url = bookmark.url
            contentAuthor = bookmark.author
            creationDate = bookmark.publicationDate
            icon = bookmark.icon
            notSafe = bookmark.notSafe
            provider = bookmark.source
            emotionsAmounts = bookmark.reactionsAmounts
            ownerId = bookmark.ownerFacebookId
            // toList gives the model its own list, separate from the bookmark's collection.
            metaTags = bookmark.metaTags.toList()
            reactionTag = bookmark.reactionTag
            isBookmarked = bookmark.isBookmarked
        }

// Unknown or missing types are treated as video (0)
private fun ResourceModel.Companion.parseResourceType(value: String?): Int
     = when (value) {
            "video" -> 0
            "text" -> 1
            else -> 0
        }

/**
 * Returns null when the bundle has no "_id". Only type "rss" produces a TextSourceModel with an
 * rssUrl; every other type, including a missing one, produces an UnspecifiedSourceModel.
 */
private fun parseSource(bundle: Bundle): SourceModel?
     = bundle.getString("_id")?.let { sourceId ->
            when(bundle.getString("type").orEmpty()) {
                "rss" ->
                    TextSourceModel(sourceId, bundle.getString("title").orEmpty()).apply {
                        rssUrl = bundle.getString("rssUrl", "") ?: rssUrl
                    }
                else ->
                    UnspecifiedSourceModel(sourceId, bundle.getString("title").orEmpty())
            }.apply {
                // getString with a default returns "" for an absent key, so missing values set
                // these fields to empty strings.
                image = bundle.getString("iconUrl", "") ?: image
                url = bundle.getString("url", "") ?: url
                description = bundle.getString("description", "") ?: description
            }
        }

/**
 * For each update, finds the first element with the same schemeId and keeps its index only if
 * updateSocialInfo reports true. For example, with this = [a, b] and updates = [b', c'], b'
 * matches index 1 and c' matches nothing, so the result is [1] if b changed. Repeated updates for
 * one id repeat its index.
 */
fun List<ResourceModel>.updateInfo(updates: List<ResourceModel>): List<Int> {
    return updates.map { update ->
                val index = indexOfFirst {
                    it.schemeId == update.schemeId
                }
                // The >= 0 check runs first, so a missing match never reaches this[-1].
                index.takeIf { it >= 0 && this[index].updateSocialInfo(update) }
            }.filterNotNull()
}
