/*
 * Describes a content category by a string resource title, an optional large image address, a
 * small drawable icon and a key name, and keeps a fixed, ordered table of the known categories.
 * Instances move between components as Parcelables: writeToParcel and the Parcel constructor must
 * handle the four fields in the same order, and the platform rebuilds instances through CREATOR.
 * Titles are resolved against a Context only when asked for, so the table itself holds no
 * localized text.
 */
package com.bravebex.flat.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import com.bravebex.evry.R

class CategoryModel(
        @StringRes val titleId: Int,
        val bigImage: String?,
        @DrawableRes val iconId: Int,
        val name: String
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, string, int, string);
     * reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleId)
        parcel.writeString(bigImage)
        parcel.writeInt(iconId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Looks up the localized title on each call, so the result follows the Context's current
     * locale and resources.
     */
    fun getCategoryTitle(context: Context): String {
        return context.getString(titleId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryModel> {
            override fun createFromParcel(parcel: Parcel): CategoryModel {
                return CategoryModel(parcel)
            }

            override fun newArray(size: Int): Array<CategoryModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A linked map keeps insertion order, so iterating it yields "all" first and "vr" last,
         * and each key repeats its entry's name. The "all" entry has no large image and an icon id
         * of 0 instead of a drawable, so any code that shows images or icons has to handle that
         * entry.
         */
        val CATEGORIES = linkedMapOf(
                "all" to CategoryModel(R.string.flat_category_all, null, 0, "all"),
        "arts_entertainment" to CategoryModel(R.string.flat_category_arts_entertainment,
        "http://static.example/android-assets/categories/ic_category_arts_entertainment.jpg", R.drawable.ic_category_arts_entertainment_small, "arts_entertainment"),
        "news" to CategoryModel(R.string.flat_category_news,
        "http://static.example/android-assets/categories/ic_category_news.jpg", R.drawable.ic_category_news_small, "news"),
        "humor_memes" to CategoryModel(R.string.flat_category_humor_memes,
        "http://static.example/android-assets/categories/ic_category_humor_memes.jpg", R.drawable.ic_category_humor_memes_small, "humor_memes"),
        "science_tech" to CategoryModel(R.string.flat_category_science_tech,
        "http://static.example/android-assets/categories/ic_category_science_tech.jpg", R.drawable.ic_category_science_tech_small, "science_tech"),
        "gaming" to CategoryModel(R.string.flat_category_gaming,
        "http://static.example/android-assets/categories/ic_category_gaming.jpg", R.drawable.ic_category_gaming_small, "gaming"),
        "sports" to CategoryModel(R.string.flat_category_sports,
        "http://static.example/android-assets/categories/ic_category_sports.jpg", R.drawable.ic_category_sports_small, "sports"),
        "travel" to CategoryModel(R.string.flat_category_travel,
        "http://static.example/android-assets/categories/ic_category_travel.jpg", R.drawable.ic_category_travel_small, "travel"),
        "beauty" to CategoryModel(R.string.flat_category_beauty,
        "http://static.example/android-assets/categories/ic_category_beauty.jpg", R.drawable.ic_category_beauty_small, "beauty"),
        "food" to CategoryModel(R.string.flat_category_food,
        "http://static.example/android-assets/categories/ic_category_food.jpg", R.drawable.ic_category_food_small, "food"),
        "health" to CategoryModel(R.string.flat_category_health,
        "http://static.example/android-assets/categories/ic_category_health.jpg", R.drawable.ic_category_health_small, "health"),
        "lifestyle" to CategoryModel(R.string.flat_category_lifestyle,
        "http://static.example/android-assets/categories/ic_category_lifestyle.jpg", R.drawable.ic_category_lifestyle_small, "lifestyle"),
        "politics" to CategoryModel(R.string.flat_category_politics,
        "http://static.example/android-assets/categories/ic_category_politics.jpg", R.drawable.ic_category_politics_small, "politics"),
        "business" to CategoryModel(R.string.flat_category_business,
        "http://static.example/android-assets/categories/ic_category_business.jpg", R.drawable.ic_category_business_small, "business"),
        "vr" to CategoryModel(R.string.flat_category_vr,
        "http://static.example/android-assets/categories/ic_category_vr.jpg", R.drawable.ic_category_vr_small, "vr")
        )

        /**
         * Compares the given text by exact, case-sensitive equality with each entry's localized
         * title and stops at the first match. For example, the text shown for "news" returns true,
         * while the key "news" matches only if some resolved title equals that string.
         */
        fun isCategoryTitle(context: Context, title: String): Boolean {
            return CATEGORIES.values.any { it.getCategoryTitle(context) == title }
        }
    }
}
