/*
 * Describes one skybox choice: a title, a thumbnail resource, and either drawable resources or
 * remote URLs for one or two eye images. Each constructor fills the fields it doesn't use with -1
 * or an empty string, and isRemote and isStereo read those markers back.
 */
package com.bravebex.basevr.components

import android.support.annotation.DrawableRes

class SkyboxItem {
    @DrawableRes
    val leftId: Int
    @DrawableRes
    val rightId: Int
    @DrawableRes
    val resTnId: Int
    val title: String
    val leftUrl: String
    val rightUrl: String

    /**
     * Only the URL constructor sets both ids to -1. Remote also needs a non-empty left URL.
     */
    fun isRemote() = leftId <= 0 && rightId <= 0 && leftUrl.isNotEmpty()

    /**
     * The first two constructors set rightId to -1, so they are mono. A remote item is stereo when
     * it has a right URL.
     */
    fun isStereo() = (rightId != -1) || (isRemote() && rightUrl.isNotEmpty())

    constructor(@DrawableRes resId: Int, title: String) {
        leftId = resId
        rightId = -1
        resTnId = resId
        this.title = title
        leftUrl = ""
        rightUrl = ""
    }

    constructor(@DrawableRes resId: Int, @DrawableRes resTnId: Int, title: String) {
        leftId = resId
        rightId = -1
        this.resTnId = resTnId
        this.title = title
        leftUrl = ""
        rightUrl = ""
    }

    constructor(@DrawableRes leftId: Int, @DrawableRes rightId: Int, @DrawableRes resTnId: Int, title: String) {
        this.leftId = leftId
        this.rightId = rightId
        this.resTnId = resTnId
        this.title = title
        leftUrl = ""
        rightUrl = ""
    }

    constructor(leftUrl: String, rightUrl: String, @DrawableRes resTnId: Int, title: String) {
        leftId = -1
        rightId = -1
        this.resTnId = resTnId
        this.title = title
        this.leftUrl = leftUrl
        this.rightUrl = rightUrl
    }
}
