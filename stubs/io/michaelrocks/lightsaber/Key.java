// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

import java.lang.annotation.Annotation;

/** A binding key: a type and an optional qualifier annotation. Equal keys name the same binding. */
public class Key<T> {
  private final Class<T> type;
  private final Annotation qualifier;

  public Key(Class<T> type) {
    this(type, null);
  }

  public Key(Class<T> type, Annotation qualifier) {
    if (type == null) {
      throw new NullPointerException("type");
    }
    this.type = type;
    this.qualifier = qualifier;
  }

  public Class<T> getType() {
    return type;
  }

  public Annotation getQualifier() {
    return qualifier;
  }

  @Override public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Key)) {
      return false;
    }
    final Key<?> that = (Key<?>) other;
    return type.equals(that.type) && (qualifier == null ? that.qualifier == null : qualifier.equals(that.qualifier));
  }

  @Override public int hashCode() {
    return 31 * type.hashCode() + (qualifier == null ? 0 : qualifier.hashCode());
  }

  @Override public String toString() {
    return qualifier == null ? type.getName() : qualifier + " " + type.getName();
  }
}
