package com.bravebex.remote.services.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A YouTube format (itag). Formats the page gives without a plain url are signed later through
 * YoutubeUrlHandler.fetchStreamUrl; audioItag names the audio format paired with a video-only one.
 */
class YoutubeVideoItem(
    uid: String,
    url: String?,
    height: Int,
    width: Int,
    quality: String,
    val itag: Int,
    val audioItag: Int
) : VideoItem(uid, url, height, width, quality) {

    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt()
    ) {
        audioUrl = parcel.readString()
    }

    /**
     * A video-only format counts as signed only with its audio url as well.
     */
    override fun hasSignedStream(): Boolean =
        super.hasSignedStream() && (audioItag <= 0 || !audioUrl.isNullOrEmpty())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(url)
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeString(quality)
        parcel.writeInt(itag)
        parcel.writeInt(audioItag)
        parcel.writeString(audioUrl)
    }

    companion object CREATOR : Parcelable.Creator<YoutubeVideoItem> {
        override fun createFromParcel(parcel: Parcel): YoutubeVideoItem = YoutubeVideoItem(parcel)
        override fun newArray(size: Int): Array<YoutubeVideoItem?> = arrayOfNulls(size)
    }
}
