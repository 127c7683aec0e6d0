/*
 * Holds one resource's content fields and social counters, lets a refreshed copy of the same
 * resource overwrite only its social state through updateSocialInfo, and travels between
 * components as a Parcelable. getModelId exposes schemeId so list code can match an old instance
 * with its refreshed one. writeToParcel and CREATOR must keep exactly the same field order,
 * because the parcel carries no field names: adding, removing or reordering a field on one side
 * only shifts every later read.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.models.sources.SourceModel

/**
 * A resource (a video or an article) with its social counters. schemeId identifies it; type is 0
 * for video and 1 for text.
 */
class ResourceModel(
    val schemeId: String,
    var title: String = "",
    var type: Int = 0
) : Parcelable, IModelWithId {

    /**
     * Shortcut for (schemeId, "", type), so a caller can give the type without a title.
     */
    constructor(schemeId: String, type: Int) : this(schemeId, "", type)

    var icon: String = ""
    var url: String = ""
    var description: String = ""
    var contentAuthor: String = ""
    var ownerId: String = ""
    var facebookScope: String = ""
    /**
     * Milliseconds.
     */
    var created: Long = 0
    /**
     * Publication date of an article, in milliseconds.
     */
    var creationDate: Long = 0
    var duration: Long = 0
    var viewCount: Int = 0
    var commentCount: Int = 0
    var reactionCount: Int = 0
    var bookmarkCount: Int = 0
    var totalConnectionCount: Int = 0
    var likeAmount: Int = 0
    var dislikeAmount: Int = 0
    /**
     * The user's own reaction, empty when none.
     */
    var reactionTag: String = ""
    var isBookmarked: Boolean = false
    var notSafe: Boolean = false
    /**
     * Stays null when the resource has no source; writeParcelable and readParcelable carry the
     * null through the parcel.
     */
    var provider: SourceModel? = null
    var comments: List<CommentModel> = emptyList()
    var connections: List<ProfileItem> = emptyList()
    /**
     * Amount of each reaction, in the order of DomainConstants.EMOTIONS_TAGS.
     */
    var emotionsAmounts: IntArray = IntArray(DomainConstants.EMOTIONS_TAGS.size)
    var metaTags: List<String> = emptyList()
    var categories: ArrayList<String> = ArrayList()

    /**
     * Lets list code treat two instances with the same schemeId as the same item.
     */
    override fun getModelId(): String = schemeId

    /**
     * Takes the counters, the user's reaction and bookmark, the comments and the connections of
     * update; true when any of them differed.
     */
    fun updateSocialInfo(update: ResourceModel): Boolean {
        // Only these twelve social fields are compared and copied; title, url, notSafe, metaTags,
        // categories and the rest keep their current values. The array needs contentEquals because
        // != on arrays compares identity, while the lists use List equality, which depends on the
        // elements' equals.
        val changed = viewCount != update.viewCount ||
                commentCount != update.commentCount ||
                reactionCount != update.reactionCount ||
                bookmarkCount != update.bookmarkCount ||
                totalConnectionCount != update.totalConnectionCount ||
                likeAmount != update.likeAmount ||
                dislikeAmount != update.dislikeAmount ||
                reactionTag != update.reactionTag ||
                isBookmarked != update.isBookmarked ||
                !emotionsAmounts.contentEquals(update.emotionsAmounts) ||
                comments != update.comments ||
                connections != update.connections
        // Nothing is written unless something differed, so the return value tells the caller
        // whether a refresh is needed. For example, if only viewCount goes from 10 to 11, changed
        // is true and all twelve fields are copied.
        if (changed) {
            viewCount = update.viewCount
            commentCount = update.commentCount
            reactionCount = update.reactionCount
            bookmarkCount = update.bookmarkCount
            totalConnectionCount = update.totalConnectionCount
            likeAmount = update.likeAmount
            dislikeAmount = update.dislikeAmount
            reactionTag = update.reactionTag
            isBookmarked = update.isBookmarked
            // The array is copied so that later writes to update's array do not reach this model;
            // comments and connections are shared by reference.
            emotionsAmounts = update.emotionsAmounts.copyOf()
            comments = update.comments
            connections = update.connections
        }
        return changed
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(schemeId)
        dest.writeString(title)
        dest.writeInt(type)
        dest.writeString(icon)
        dest.writeString(url)
        dest.writeString(description)
        dest.writeString(contentAuthor)
        dest.writeString(ownerId)
        dest.writeString(facebookScope)
        dest.writeLong(created)
        dest.writeLong(creationDate)
        dest.writeLong(duration)
        dest.writeInt(viewCount)
        dest.writeInt(commentCount)
        dest.writeInt(reactionCount)
        dest.writeInt(bookmarkCount)
        dest.writeInt(totalConnectionCount)
        dest.writeInt(likeAmount)
        dest.writeInt(dislikeAmount)
        dest.writeString(reactionTag)
        // Booleans travel as a byte 1 or 0; CREATOR reads any value above 0 as true.
        dest.writeByte(if (isBookmarked) 1 else 0)
        dest.writeByte(if (notSafe) 1 else 0)
        dest.writeParcelable(provider, flags)
        dest.writeTypedList(comments)
        dest.writeTypedList(connections)
        dest.writeIntArray(emotionsAmounts)
        dest.writeStringList(metaTags)
        dest.writeStringList(categories)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceModel> = object : Parcelable.Creator<ResourceModel> {
            override fun createFromParcel(parcel: Parcel): ResourceModel {
                // The first three reads follow the constructor's arguments in the order they were
                // written. Every string field is non-null when written, so each !! holds for
                // parcels produced by writeToParcel.
                return ResourceModel(parcel.readString()!!, parcel.readString()!!, parcel.readInt()).apply {
                    icon = parcel.readString()!!
                    url = parcel.readString()!!
                    description = parcel.readString()!!
                    contentAuthor = parcel.readString()!!
                    ownerId = parcel.readString()!!
                    facebookScope = parcel.readString()!!
                    created = parcel.readLong()
                    creationDate = parcel.readLong()
                    duration = parcel.readLong()
                    viewCount = parcel.readInt()
                    commentCount = parcel.readInt()
                    reactionCount = parcel.readInt()
                    bookmarkCount = parcel.readInt()
                    totalConnectionCount = parcel.readInt()
                    likeAmount = parcel.readInt()
                    dislikeAmount = parcel.readInt()
                    reactionTag = parcel.readString()!!
                    isBookmarked = parcel.readByte() > 0
                    notSafe = parcel.readByte() > 0
                    // SourceModel's class loader lets readParcelable find the concrete source
                    // subclass whose name writeParcelable stored.
                    provider = parcel.readParcelable(SourceModel::class.java.classLoader)
                    // Each typed list is rebuilt by the element's own CREATOR, mirroring
                    // writeTypedList.
                    comments = parcel.createTypedArrayList(CommentModel.CREATOR)!!
                    connections = parcel.createTypedArrayList(ProfileItem.CREATOR)!!
                    emotionsAmounts = parcel.createIntArray()!!
                    metaTags = parcel.createStringArrayList()!!
                    categories = parcel.createStringArrayList()!!
                }
            }

            // Required by Parcelable.Creator for building typed arrays; the slots start null.
            override fun newArray(size: Int): Array<ResourceModel?> = arrayOfNulls(size)
        }
    }
}
