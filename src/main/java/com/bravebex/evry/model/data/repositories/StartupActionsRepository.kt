/*
 * Keeps survey and rating prompt state, reading and writing it through the Context getProperty and
 * setProperty helpers on every access rather than caching it in fields. Each property except
 * executionCount builds its key from the class's simple name plus a fixed suffix, and returns the
 * default given in its getter when nothing is stored.
 */
package com.bravebex.evry.model.data.repositories

import android.content.Context
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import javax.inject.Inject

class StartupActionsRepository @Inject constructor(
        val context: Context
) {
    /**
     * The key here becomes "StartupActionsRepository_KEY_SURVEY_SHOWN", so renaming the class
     * changes every prefixed key and earlier stored values stop being found.
     */
    var surveyShown: Boolean
        get() = context.getProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_SHOWN", false)
        set(value) {
            context.setProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_SHOWN", value)
        }

    var surveyNeverShowAgain: Boolean
        get() = context.getProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_NEVER_MIND", false)
        set(value) {
            context.setProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_NEVER_MIND", value)
        }

    /**
     * Unlike the other flags, this one defaults to true when no value is stored.
     */
    var surveyLater: Boolean
        get() = context.getProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_LATER", true)
        set(value) {
            context.setProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_LATER", value)
        }

    var surveyLaterTime: Long
        get() = context.getProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_LATER_TIME", 0L)
        set(value) {
            context.setProperty(StartupActionsRepository::class.simpleName + "_KEY_SURVEY_LATER_TIME", value)
        }

    var rateDone: Boolean
        get() = context.getProperty(StartupActionsRepository::class.simpleName + "_KEY_RATE_DONE", false)
        set(value) {
            context.setProperty(StartupActionsRepository::class.simpleName + "_KEY_RATE_DONE", value)
        }

    var rateExecutionNumber: Int
        get() = context.getProperty(StartupActionsRepository::class.simpleName + "_KEY_RATE_EXECUTION_NUMBER", 0)
        set(value) {
            context.setProperty(StartupActionsRepository::class.simpleName + "_KEY_RATE_EXECUTION_NUMBER", value)
        }

    /**
     * Read-only, and the key has no class-name prefix, so the value is written by code outside
     * this class; -1 means nothing is stored.
     */
    val executionCount: Int
        get() = context.getProperty("executecount", -1)

    companion object {
        // 24 × 3600 × 1000 = 86,400,000 ms, one day, which still fits in an Int.
        const val TIMELAPSE_BETWEEN_DIALOG_MS = 24 * 3600 * 1000
    }

}
