package com.bravebex.remote.services.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One stream of a video in one quality. url is empty until the stream is signed (see
 * hasSignedStream); audioUrl is set only for sources that serve audio apart.
 */
open class VideoItem(
    val uid: String,
    url: String?,
    val height: Int,
    val width: Int,
    val quality: String
) : Parcelable {
    var url: String = url ?: ""
    var audioUrl: String? = null

    protected constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: ""
    ) {
        audioUrl = parcel.readString()
    }

    /**
     * True when url can be played as it is.
     */
    open fun hasSignedStream(): Boolean = url.isNotEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(url)
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeString(quality)
        parcel.writeString(audioUrl)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "VideoItem($uid, $quality, ${width}x$height)"

    companion object CREATOR : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(parcel: Parcel): VideoItem = VideoItem(parcel)
        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
    }
}
