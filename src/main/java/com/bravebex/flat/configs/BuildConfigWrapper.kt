/*
 * Answers build queries from the Context: the package name as application id, a constant false for
 * isDaydream, and a launch intent looked up anew on each read.
 */
package com.bravebex.flat.configs

import android.content.Context
import android.content.Intent
import com.bravebex.infrastructure.IBuildConfigWrapper

class BuildConfigWrapper(
    private val context: Context
) : IBuildConfigWrapper {

    override val applicationId: String
        get() = context.packageName

    override val isDaydream: Boolean
        get() = false

    override val launcherIntent: Intent get() = context.packageManager.getLaunchIntentForPackage(applicationId)
}
