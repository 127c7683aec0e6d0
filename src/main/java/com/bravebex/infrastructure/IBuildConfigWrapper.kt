/*
 * Exposes build values (application id, launcher intent and Daydream flag) behind an interface.
 */
package com.bravebex.infrastructure

import android.content.Intent

interface IBuildConfigWrapper {

    val applicationId: String

    val launcherIntent: Intent

    val isDaydream: Boolean
}
