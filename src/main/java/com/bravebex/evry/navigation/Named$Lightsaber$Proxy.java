package com.bravebex.evry.navigation;

import java.lang.annotation.Annotation;

/**
 * A runtime instance of {@link Named}, as KeyRegistry needs one to build the "Comments" keys.
 * Equal to any Named with the same value, and hashed the way annotations are.
 */
public class Named$Lightsaber$Proxy implements Named {
    private final String value;

    public Named$Lightsaber$Proxy(String value) {
        this.value = value;
    }

    @Override public String value() {
        return value;
    }

    @Override public Class<? extends Annotation> annotationType() {
        return Named.class;
    }

    @Override public boolean equals(Object other) {
        return other instanceof Named && value.equals(((Named) other).value());
    }

    @Override public int hashCode() {
        return (127 * "value".hashCode()) ^ value.hashCode();
    }

    @Override public String toString() {
        return "@" + Named.class.getName() + "(value=" + value + ")";
    }
}
