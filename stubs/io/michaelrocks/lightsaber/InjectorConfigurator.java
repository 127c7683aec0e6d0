// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

/** Registers the providers of one component (generated code implements it). */
public interface InjectorConfigurator {
  void configureInjector(LightsaberInjector injector, Object component);
}
