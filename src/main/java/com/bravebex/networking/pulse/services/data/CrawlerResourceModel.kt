/*
 * Holds a crawled resource's title, description and icon text, plus a CrawlerUrlModel of their
 * source URLs. Gson fills it from JSON, taking the URLs from the "_urls" key, and it is passed
 * between components as a Parcelable.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CrawlerResourceModel(
  val title: String,
  val description: String,
  val icon: String,
  @SerializedName("_urls") var urls: CrawlerUrlModel
) : Parcelable {
  /**
   * Reads in write order, three strings and then the nested model, which needs its own class
   * loader; each !! throws if the value read back is null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readParcelable(CrawlerUrlModel::class.java.classLoader)!!
  )

  override fun writeToParcel(dest: Parcel?, flags: Int) {
    dest?.writeString(title)
    dest?.writeString(description)
    dest?.writeString(icon)
    dest?.writeParcelable(urls, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CrawlerResourceModel> = object : Parcelable.Creator<CrawlerResourceModel> {
      override fun createFromParcel(parcel: Parcel): CrawlerResourceModel {
        return CrawlerResourceModel(parcel)
      }

      override fun newArray(size: Int): Array<CrawlerResourceModel?> {
        return arrayOfNulls(size)
      }
    }
  }
}
