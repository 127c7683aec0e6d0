// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

/** Fills the @Inject fields and calls the @Inject methods that one class declares. */
public interface MembersInjector {
  void injectFields(Injector injector, Object target);

  void injectMethods(Injector injector, Object target);
}
