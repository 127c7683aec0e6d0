// Stand-in for com.google.vr.sdk.base.Eye (Google VR SDK): one eye's type, view matrix and field
// of view, from which the projection is built.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class Eye {
    public static class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private final int type;
    private final float[] eyeView = new float[16];
    /** Half-angles of the field of view in degrees: left, right, bottom, top. */
    private final float[] fov;

    public Eye(int type, float left, float right, float bottom, float top) {
        this.type = type;
        this.fov = new float[] {left, right, bottom, top};
        Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    /** A column-major perspective projection for this eye's field of view. */
    public float[] getPerspective(float zNear, float zFar) {
        float l = (float) -Math.tan(Math.toRadians(fov[0])) * zNear;
        float r = (float) Math.tan(Math.toRadians(fov[1])) * zNear;
        float b = (float) -Math.tan(Math.toRadians(fov[2])) * zNear;
        float t = (float) Math.tan(Math.toRadians(fov[3])) * zNear;
        float[] perspective = new float[16];
        Matrix.frustumM(perspective, 0, l, r, b, t, zNear, zFar);
        return perspective;
    }
}
