package com.bravebex.evry.presentation.survey

import com.bravebex.evry.model.interactors.StartupActionsInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import ru.terrakok.cicerone.Router

class `SurveyPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * This builds SurveyPresenter from dependencies resolved by the injector. injectMembers then
     * fills any injected members before it is returned.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The cast throws ClassCastException if the key is bound to a different type.
        val router: Router = injector.getInstance(KeyRegistry.key39) as Router
        val startupActionsInteractor: StartupActionsInteractor =
            injector.getInstance(KeyRegistry.key104) as StartupActionsInteractor
        val component: SurveyPresenter =
            SurveyPresenter(router, startupActionsInteractor)
        injector.injectMembers(component)
        return component
    }

}
