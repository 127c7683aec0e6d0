package com.bravebex.ioc

import io.michaelrocks.lightsaber.Injector

/**
 * An activity that EnrichableImplementation hands the app's injector when it is created.
 */
interface IEnrichableActivity {
    var appInjector: Injector
}
