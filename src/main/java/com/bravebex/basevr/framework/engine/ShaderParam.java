/*
 * Holds a shader parameter's name and an int type fixed at construction, plus a mutable int
 * location that stays 0 until setLocation is called.
 */
package com.bravebex.basevr.framework.engine;

class ShaderParam {
    private final String name;
    private final int type;
    private int location;

    ShaderParam(final String name, final int type) {
        this.name = name;
        this.type = type;
    }

    int getLocation() {
        return location;
    }

    void setLocation(final int location) {
        this.location = location;
    }

    String getName() {
        return name;
    }

    int getType() {
        return type;
    }
}
