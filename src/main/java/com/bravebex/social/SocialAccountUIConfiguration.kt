/*
 * Pairs a title string resource with an icon drawable resource for a social account.
 */
package com.bravebex.social

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class SocialAccountUIConfiguration(
    @param:StringRes val titleResId: Int,
    @param:DrawableRes val iconResId: Int
)
