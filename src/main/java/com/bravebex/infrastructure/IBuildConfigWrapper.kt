package com.bravebex.infrastructure

import android.content.Intent

/**
 * Puts build-dependent values behind an interface so implementations can be swapped.
 */
interface IBuildConfigWrapper {

    fun getApplicationId(): String

    fun getLauncherIntent(): Intent

    fun isDaydream(): Boolean
}
