/*
 * Adds a launcher shortcut that fires the given intent, choosing the mechanism by platform level.
 * Below API 26 it sends the launcher's install-shortcut broadcast with the intent, label and icon
 * as extras. From API 26 it asks ShortcutManager to pin a ShortcutInfo and passes a PendingIntent
 * for the result. The Context given to the constructor supplies strings, icons and system services
 * for both paths.
 */
package com.bravebex.tools

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.annotation.RequiresApi
import android.support.annotation.StringRes

/**
 * Used to create pinned shortcuts
 *
 */

class ShortcutCreator {

    private val context: Context

    constructor(context: Context) {
        this.context = context
    }

    /**
     * Create pinned shortcut on launcher's home screen.
     *
     * @param intent    intent with external start and data for it
     * @param shortcutId ID for shortcut
     * @param titleId   shortcut's label text
     * @param iconId    shortcut's image resource
     */
    fun createShortcut(intent: Intent, shortcutId: String, @StringRes titleId: Int, @DrawableRes iconId: Int) {
        // API 26 is Android O, the level that createPinnedShortcut is annotated to require.
        if (Build.VERSION.SDK_INT < 26) {
            createLegacyShortcut(intent, titleId, iconId)
        } else {
            createPinnedShortcut(intent, shortcutId, titleId, iconId)
        }
    }

    private fun createLegacyShortcut(intent: Intent, @StringRes titleId: Int, @DrawableRes iconId: Int) {
        val shortcutIntent = Intent()
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(titleId))
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconId))
        // The broadcast goes through the application context, and a shortcut appears only if the
        // launcher handles this action.
        shortcutIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
        context.applicationContext.sendBroadcast(shortcutIntent)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createPinnedShortcut(intent: Intent, shortcutId: String, @StringRes titleId: Int,
                                     @DrawableRes iconId: Int) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        val title = context.getString(titleId)
        // When the launcher cannot pin shortcuts, nothing happens and the caller is not told.
        if (shortcutManager.isRequestPinShortcutSupported) {
            val pinShortcutInfo = ShortcutInfo.Builder(context, shortcutId)
                    .setShortLabel(title)
                    .setLongLabel(title)
                    .setIcon(Icon.createWithResource(context, iconId))
                    .setIntent(intent)
                    .build()

            val pinnedShortcutCallbackIntent =
                    shortcutManager.createShortcutResultIntent(pinShortcutInfo)

            // The result intent from ShortcutManager is wrapped in a broadcast PendingIntent with
            // request code 0, and its IntentSender is fired when the pin succeeds.
            val successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, 0)

            shortcutManager.requestPinShortcut(pinShortcutInfo,
                    successCallback.intentSender)
        }
    }
}
