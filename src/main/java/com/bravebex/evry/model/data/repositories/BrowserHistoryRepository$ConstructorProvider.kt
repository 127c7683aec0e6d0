/*
 * Lightsaber provider for BrowserHistoryRepository that pulls the database and Context from the
 * injector, calls the constructor, then injects members before handing the instance back.
 */
package com.bravebex.evry.model.data.repositories

import android.content.Context

import com.bravebex.evry.model.data.local.BraveBexDatabase

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

public class `BrowserHistoryRepository$ConstructorProvider` public constructor(injector: Injector) :
    AbstractInjectingProvider(injector) {
  public override fun getWithInjector(injector: Injector): Any {
    // key41 and key0 must be bound to a BraveBexDatabase and a Context, or these casts throw
    // ClassCastException.
    val browserHistoryRepository: BrowserHistoryRepository =
      BrowserHistoryRepository(braveBexDatabase = injector.getInstance(KeyRegistry.key41) as BraveBexDatabase,
        context = injector.getInstance(KeyRegistry.key0) as Context,)
    // Member injection runs only after construction, so field-injected members are still unset
    // while the constructor and its property initialisers execute.
    injector.injectMembers(browserHistoryRepository)
    return browserHistoryRepository
  }
}
