/*
 * Supplies application-wide infrastructure objects to the Lightsaber injector, most of them taken
 * from or built with the Context passed to the constructor. Every provider carries @Singleton, so
 * the injector reuses the first instance each one returns for all dependents. Interfaces such as
 * IEventBus, IUiRoutines, IAppLogger, IActionTracker and IBroadcastReceiverRegistrar are bound to
 * concrete classes here, so swapping an implementation means changing only its provider.
 */
package com.bravebex.flat.di.modules

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.content.res.Resources
import android.telephony.TelephonyManager

import com.bravebex.flat.utils.AndroidUiRoutines
import com.bravebex.flat.utils.ShellActionTracker
import com.bravebex.flat.utils.StaticLogger
import com.bravebex.infrastructure.BroadcastReceiverRegistrar
import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.IBroadcastReceiverRegistrar
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.tools.ShortcutCreator

import de.greenrobot.event.EventBus

import `in`.bravebex.launcher.getPrivateSharedPreferences

import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides

import javax.inject.Singleton

@Module
@Singleton
class ApplicationInfrastructureModule constructor(private val context: Context) {

    @Provides
    @Singleton
    fun getEventBus(): IEventBus {
        // Wraps greenrobot's process-wide default bus rather than creating a new bus instance.
        return EventBusWrapper(EventBus.getDefault())
    }

    @Provides
    @Singleton
    fun getRoutines(): IUiRoutines {
        return AndroidUiRoutines()
    }

    @Provides
    @Singleton
    fun getBroadcastReceiverRegistrar(): IBroadcastReceiverRegistrar {
        return BroadcastReceiverRegistrar(context)
    }

    @Provides
    @Singleton
    fun getLogger(): IAppLogger {
        return StaticLogger()
    }

    @Provides
    @Singleton
    fun getResources(): Resources {
        return context.resources
    }

    @Provides
    @Singleton
    fun getAssetManager(): AssetManager {
        return context.assets
    }

    @Provides
    @Singleton
    fun getContentResolver(): ContentResolver {
        return context.contentResolver
    }

    @Provides
    @Singleton
    fun provideTelephonyManager(): TelephonyManager {
        // getSystemService returns a general object, so the cast narrows it to TelephonyManager
        // for injection.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    @Provides
    @Singleton
    fun getSharedPreferences(): SharedPreferences {
        return context.getPrivateSharedPreferences()
    }

    @Provides
    @Singleton
    fun getActionTracker(): IActionTracker {
        return ShellActionTracker(context)
    }

    @Provides
    @Singleton
    fun getShortcutCreator(): ShortcutCreator {
        return ShortcutCreator(context)
    }
}
