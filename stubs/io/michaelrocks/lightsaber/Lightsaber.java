// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

/**
 * Builds injectors from the generated configurators: the one named after the component's class
 * ({@code InjectorConfigurator$a$b$Component}), then the one for unscoped constructor bindings
 * ({@code InjectorConfigurator$java$lang$Void}).
 */
public class Lightsaber {
  private static final Lightsaber INSTANCE = new Lightsaber();

  public static Lightsaber get() {
    return INSTANCE;
  }

  public Injector createInjector(Object component) {
    final LightsaberInjector injector = new LightsaberInjector();
    configure(injector, component.getClass(), component);
    configure(injector, Void.class, null);
    return injector;
  }

  private static void configure(LightsaberInjector injector, Class<?> componentClass, Object component) {
    final String name = Lightsaber.class.getPackage().getName() + ".InjectorConfigurator$"
        + componentClass.getName().replace('.', '$');
    final InjectorConfigurator configurator;
    try {
      configurator = (InjectorConfigurator) Class.forName(name, true, componentClass.getClassLoader() == null
          ? Lightsaber.class.getClassLoader() : componentClass.getClassLoader())
          .getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException exception) {
      throw new IllegalStateException("No injector configurator for " + componentClass.getName(), exception);
    }
    configurator.configureInjector(injector, component);
  }
}
