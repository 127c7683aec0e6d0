// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

/** Gives out bound instances and fills @Inject members of objects built elsewhere. */
public interface Injector {
  /** Runs the generated {@code <Class>$MembersInjector} of target and of each superclass, superclasses first. */
  void injectMembers(Object target);

  <T> T getInstance(Class<T> type);

  <T> T getInstance(Key<T> key);
}
