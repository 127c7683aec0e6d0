/*
 * Carries one crawl request (an id, a URL, a schema string and a priority) between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, int, string, string, int, because a parcel stores no field names and a mismatch would
 * read values into the wrong fields.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable

class CrawlerRequestItem(
  val requestId: Int,
  var crawlingUrl: String,
  var crawlingSchema: String,
  val priority: Int
) : Parcelable {
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readInt()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(requestId)
    parcel.writeString(crawlingUrl)
    parcel.writeString(crawlingSchema)
    parcel.writeInt(priority)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CrawlerRequestItem> = object : Parcelable.Creator<CrawlerRequestItem> {
      override fun createFromParcel(parcel: Parcel): CrawlerRequestItem {
        return CrawlerRequestItem(parcel)
      }

      override fun newArray(size: Int): Array<CrawlerRequestItem?> {
        return arrayOfNulls(size)
      }
    }
  }
}
