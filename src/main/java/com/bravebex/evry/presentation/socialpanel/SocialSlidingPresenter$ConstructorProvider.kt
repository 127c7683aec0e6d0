/*
 * Builds the presenter for the injector. It looks up the ErrorHandler by its registry key and
 * passes it to the constructor. Then it runs member injection on the new instance before returning
 * it.
 */
package com.bravebex.evry.presentation.socialpanel

import com.bravebex.evry.presentation.base.ErrorHandler
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SocialSlidingPresenter$ConstructorProvider`(injector: Injector) :
        AbstractInjectingProvider(injector) {
  override fun getWithInjector(injector: Injector): Any {
    return SocialSlidingPresenter(
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
    ).also(injector::injectMembers)
  }
}
