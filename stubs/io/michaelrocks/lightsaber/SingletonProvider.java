// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

import javax.inject.Provider;

/** Asks the wrapped provider once and hands out that one instance afterwards. */
public class SingletonProvider<T> implements Provider<T> {
  private final Provider<T> provider;
  private volatile boolean created;
  private T instance;

  public SingletonProvider(Provider<T> provider) {
    this.provider = provider;
  }

  @Override public T get() {
    if (!created) {
      synchronized (this) {
        if (!created) {
          instance = provider.get();
          created = true;
        }
      }
    }
    return instance;
  }
}
