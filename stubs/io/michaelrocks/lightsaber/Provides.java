// Stand-in for io.michaelrocks.lightsaber (Lightsaber DI runtime), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package io.michaelrocks.lightsaber;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marker read by the Lightsaber code generator; the generated configurators are in the tree. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Provides {
}
