/*
 * Builds SocialBarPresenter for the Lightsaber injector. It looks up the four constructor
 * dependencies by registry key and casts each one to its parameter type. It then runs member
 * injection on the new instance and returns it.
 */
package com.bravebex.evry.components.socialbar

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.infrastructure.IActionTracker
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SocialBarPresenter$ConstructorProvider` : AbstractInjectingProvider {
  constructor(injector: Injector) : super(injector)

  public override fun getWithInjector(injector: Injector): Any {
    val instance: SocialBarPresenter = SocialBarPresenter(injector.getInstance(KeyRegistry.key17) as IActionTracker,
        injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
        injector.getInstance(KeyRegistry.key97) as ResourcesInteractor,
        injector.getInstance(KeyRegistry.key117) as ErrorHandler)
    // Member injection runs after the constructor, so injected members are not yet set while the
    // constructor runs.
    injector.injectMembers(instance)
    return instance
  }
}
