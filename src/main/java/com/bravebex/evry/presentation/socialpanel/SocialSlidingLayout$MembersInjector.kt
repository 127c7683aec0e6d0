/*
 * Sets the layout's injected fields. The only one is localRouter, which is looked up in the
 * injector by its registry key and cast to Router. The method-injection step only casts the
 * instance and sets nothing.
 */
package com.bravebex.evry.presentation.socialpanel

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector
import ru.terrakok.cicerone.Router

class `SocialSlidingLayout$MembersInjector` : MembersInjector {
  override fun injectFields(injector: Injector, instance: Any) {
    (instance as SocialSlidingLayout).localRouter = injector.getInstance(KeyRegistry.key37) as Router
  }

  override fun injectMethods(injector: Injector, instance: Any) {
    @Suppress("UNUSED_VARIABLE")
    val target = instance as SocialSlidingLayout
  }
}
