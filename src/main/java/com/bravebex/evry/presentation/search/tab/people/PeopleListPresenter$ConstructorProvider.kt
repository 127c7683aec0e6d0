package com.bravebex.evry.presentation.search.tab.people

import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import ru.terrakok.cicerone.Router

class `PeopleListPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Resolves each constructor argument from the injector by registry key, in parameter order,
     * then injects members into the finished presenter.
     */
    override fun getWithInjector(injector: Injector): Any {
        val presenter = PeopleListPresenter(
            injector.getInstance(KeyRegistry.key117) as ErrorHandler,
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key101) as UserInteractor
        )

        injector.injectMembers(presenter)

        return presenter
    }
}
