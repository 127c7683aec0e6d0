package com.bravebex.basevr.framework.engine;

/**
 * A uniform value a mesh gives its shader. type is the value's GL layout: 0 a float (or an int
 * for an Integer value), 7 a vec2, 12 a vec3, 16 a vec4 (other values go by the array length);
 * count is how many of them an array holds, from bufferOffset on. sign is kept for the shader.
 */
class ShaderParamItem {
    int type;
    int count;
    boolean sign;
    Object value;
    int bufferOffset;

    ShaderParamItem(int type, int count, boolean sign, Object value, int bufferOffset) {
        set(type, count, sign, value, bufferOffset);
    }

    void set(int type, int count, boolean sign, Object value, int bufferOffset) {
        this.type = type;
        this.count = count;
        this.sign = sign;
        this.value = value;
        this.bufferOffset = bufferOffset;
    }
}
