/*
 * Exposes a Lightsaber injector to whatever implements this interface.
 */
package com.bravebex.ioc

import io.michaelrocks.lightsaber.Injector

interface IInjectorHolder {
    val injector: Injector
}
