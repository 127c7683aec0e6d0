package com.bravebex.main

import android.app.Service
import kotlin.reflect.KClass

/**
 * The services StartServicesImplementation starts and stops with the app's activities.
 */
interface IServicesHolder {
    val services: List<KClass<out Service>>
}
