// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber.internal;

import io.michaelrocks.lightsaber.Injector;

import javax.inject.Provider;

/** Base of the generated providers: builds the value with the injector it was created with. */
public abstract class AbstractInjectingProvider implements Provider<Object> {
  private final Injector injector;

  public AbstractInjectingProvider(Injector injector) {
    this.injector = injector;
  }

  @Override public Object get() {
    return getWithInjector(injector);
  }

  public abstract Object getWithInjector(Injector injector);
}
