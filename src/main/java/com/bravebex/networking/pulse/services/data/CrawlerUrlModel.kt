/*
 * Keeps the source URLs for a resource's title, description and icon, plus any further URLs, as
 * parsed by Gson and sent as a Parcelable. It can pick the first stored value that parses as a
 * URL.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.net.MalformedURLException
import java.net.URL

data class CrawlerUrlModel(
  @SerializedName("title") val titleUrl: String,
  @SerializedName("description") val descriptionUrl: String,
  @SerializedName("icon") val iconUrl: String
) : Parcelable {
  @SerializedName("_others")
  var othersUrl = listOf<String>()

  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!
  ) {
    // othersUrl is outside the primary constructor, so it is written last and read here after the
    // three strings; a null list becomes empty.
    othersUrl = parcel.createStringArrayList() ?: emptyList()
  }

  override fun writeToParcel(dest: Parcel?, flags: Int) {
    dest?.writeString(titleUrl)
    dest?.writeString(descriptionUrl)
    dest?.writeString(iconUrl)
    dest?.writeStringList(othersUrl)
  }

  override fun describeContents(): Int {
    return 0
  }

  fun getFirstUrl() = when {
    verifyUrl(titleUrl) -> titleUrl
    verifyUrl(descriptionUrl) -> descriptionUrl
    verifyUrl(iconUrl) -> iconUrl
    else -> othersUrl.firstOrNull { verifyUrl(it) }
  }

  private fun verifyUrl(url: String): Boolean {
    return try {
      URL(url)
      true
    } catch (e: MalformedURLException) {
      false
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CrawlerUrlModel> = object : Parcelable.Creator<CrawlerUrlModel> {
      override fun createFromParcel(parcel: Parcel): CrawlerUrlModel {
        return CrawlerUrlModel(parcel)
      }

      override fun newArray(size: Int): Array<CrawlerUrlModel?> {
        return arrayOfNulls(size)
      }
    }
  }
}
