// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * The injector the configurators fill: one provider per key. A plain class key and a Key with no
 * qualifier are the same binding. Asking for a key nobody registered throws.
 */
public class LightsaberInjector implements Injector {
  private final Map<Object, Provider<?>> providers = new HashMap<>();
  private final Map<Class<?>, List<MembersInjector>> membersInjectors = new HashMap<>();

  public LightsaberInjector() {
    registerProvider(Injector.class, new Provider<Injector>() {
      @Override public Injector get() {
        return LightsaberInjector.this;
      }
    });
  }

  public <T> void registerProvider(Class<T> type, Provider<? extends T> provider) {
    register(type, provider);
  }

  public <T> void registerProvider(Key<T> key, Provider<? extends T> provider) {
    register(normalize(key), provider);
  }

  private synchronized void register(Object key, Provider<?> provider) {
    if (providers.containsKey(key)) {
      throw new IllegalStateException("Provider for " + key + " already registered");
    }
    providers.put(key, provider);
  }

  @Override public <T> T getInstance(Class<T> type) {
    return this.<T>provide(type);
  }

  @Override public <T> T getInstance(Key<T> key) {
    return this.<T>provide(normalize(key));
  }

  @SuppressWarnings("unchecked")
  private <T> T provide(Object key) {
    final Provider<?> provider;
    synchronized (this) {
      provider = providers.get(key);
    }
    if (provider == null) {
      throw new IllegalStateException("No provider bound for " + key);
    }
    return (T) provider.get();
  }

  private static Object normalize(Key<?> key) {
    return key.getQualifier() == null ? key.getType() : key;
  }

  @Override public void injectMembers(Object target) {
    for (MembersInjector membersInjector : membersInjectorsFor(target.getClass())) {
      membersInjector.injectFields(this, target);
      membersInjector.injectMethods(this, target);
    }
  }

  private synchronized List<MembersInjector> membersInjectorsFor(Class<?> type) {
    List<MembersInjector> result = membersInjectors.get(type);
    if (result == null) {
      result = new ArrayList<>();
      final Class<?> superclass = type.getSuperclass();
      if (superclass != null && superclass != Object.class) {
        result.addAll(membersInjectorsFor(superclass));
      }
      final MembersInjector own = loadMembersInjector(type);
      if (own != null) {
        result.add(own);
      }
      membersInjectors.put(type, result);
    }
    return result;
  }

  private static MembersInjector loadMembersInjector(Class<?> type) {
    final Class<?> injectorClass;
    try {
      injectorClass = Class.forName(type.getName() + "$MembersInjector", true, type.getClassLoader());
    } catch (ClassNotFoundException exception) {
      return null;
    }
    try {
      return (MembersInjector) injectorClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException exception) {
      throw new IllegalStateException("Cannot create " + injectorClass.getName(), exception);
    }
  }
}
