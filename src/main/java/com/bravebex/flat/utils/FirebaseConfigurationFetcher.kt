/*
 * Wraps the Firebase Remote Config singleton behind IRemoteConfigFetcher. Construction applies
 * settings and in-app defaults, fetch downloads and activates remote values, and the getters read
 * whatever values are currently active.
 */
package com.bravebex.flat.utils

import com.bravebex.evry.R
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseConfigurationFetcher: IRemoteConfigFetcher {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        val configSettings:FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()

        remoteConfig.setConfigSettings(configSettings)
        // These XML resource defaults are what the getters return until a fetch succeeds and is
        // activated.
        remoteConfig.setDefaults(R.xml.config_defaults)
    }

    override fun fetch(cacheExpiration: Long, callback: (() -> Any?)?) {
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Fetched values take effect only after activation. The callback runs only
                        // on success, so a failed fetch keeps the old values and never notifies
                        // the caller.
                        remoteConfig.activateFetched()
                        callback?.invoke()
                    }
                }
    }

    override fun getRemoteBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }


    override fun getRemoteString(key: String): String {
        return remoteConfig.getString(key)
    }

    override fun getRemoteLong(key: String): Long {
        return remoteConfig.getLong(key)
    }

}
