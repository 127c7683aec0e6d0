package com.bravebex.evry.navigation

import com.bravebex.basevr.utils.FdLog
import com.bravebex.flat.utils.StaticLogger

import ru.terrakok.cicerone.Router

/**
 * Router whose five wrapped navigation calls catch any Exception from the parent and log it to
 * both loggers instead of rethrowing. The failed command is dropped and the caller never sees the
 * error.
 */
class  DebugRouter: Router() {
    private val logger = StaticLogger()
    /**
     * Navigate forward to the new screen.
     *
     * @param screenKey screen key for screen creation
     * @param data      screen data (optional, may be null)
     */
    override fun navigateTo(screenKey: String, data: Any?) {
        try {
            super.navigateTo(screenKey, data)
        } catch (exp: Exception) {
            // Data is rendered through string templating, so a null shows as "null".
            val message = "Exception from `navigateTo with data` with params: screenId = $screenKey data = $data and message = ${exp.message}"
            logger.error(message, exp)
            FdLog.e(TAG, message, exp)
        }

    }

    /**
     * Navigate forward to the new screen.
     *
     * @param screenKey screen key for creation
     */
    override fun navigateTo(screenKey: String) {
        try {
            super.navigateTo(screenKey)
        } catch (exp: Exception) {
            val message = "Exception from `navigateTo` with params: screenId = $screenKey and message = ${exp.message}"
            logger.error(message, exp)
            FdLog.e(TAG, message, exp)
        }

    }

    /**
     * Replace current screen. After replacing, you can't return to current screen.
     *
     * @param screenKey screen key
     */
    override fun replaceScreen(screenKey: String?) {
        try {
            super.replaceScreen(screenKey)
        } catch (exp: Exception) {
            val message = "Exception from `replaceScreen` with param: screenId = $screenKey and message = ${exp.message}"
            logger.error(message, exp)
            FdLog.e(TAG,message, exp)
        }

    }

    /**
     * Replace current screen. After replacing, you can't return to current screen.
     *
     * @param screenKey screen key
     * @param data      screen data (optional, may be null)
     */
    override fun replaceScreen(screenKey: String, data: Any?) {
        try {
            super.replaceScreen(screenKey, data)
        } catch (exp: Exception) {
            val message = "Exception from `replaceScreen with data` with params: screenId = $screenKey data = $data and message = ${exp.message}"
            logger.error(message, exp)
            FdLog.e(TAG,message, exp)
        }

    }

    /**
     * Return back to previous screen in the chain, specified by the screen key.
     *
     * @param screenKey screen key for back
     */
    override fun backTo(screenKey: String?) {
        try {
            super.backTo(screenKey)
        } catch (exp: Exception) {
            val message = "Exception from `backTo` with params: screenId = $screenKey and message = ${exp.message}"
            logger.error(message, exp)
            FdLog.e(TAG,message, exp)
        }

    }

    /**
     * Tag passed to FdLog for every caught failure.
     */
    companion object {
        const val TAG = "DebugRouter"
    }

}
