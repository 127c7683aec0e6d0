/*
 * Declares navigation from a given activity to the VR, flat, Daydream and login screens, to a
 * player for one resource, and to category selection, which preselects nothing by default.
 */
package com.bravebex.infrastructure

import android.app.Activity

import com.bravebex.main.BaseActivity
import com.bravebex.networking.pulse.services.data.ResourceModel

interface IAppTransitions {

    fun openVrShell(activity: Activity)

    fun openVr(activity: Activity)

    fun openFlat(activity: Activity)

    fun openDaydream(activity: Activity)

    fun openVrPlayer(activity: Activity, item: ResourceModel, mode: Int)

    fun openCategoryInterests(activity: BaseActivity, categoriesSelectedByDefault: Set<String> = emptySet())

    fun openVrShellLoginOnly(activity: Activity)
}
