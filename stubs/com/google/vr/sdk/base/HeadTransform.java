// Stand-in for com.google.vr.sdk.base.HeadTransform (Google VR SDK): the head pose of one frame as
// a 4x4 column-major view matrix. Head tracking is a device that is not rebuilt: the pose stays at
// identity unless set.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class HeadTransform {
    private final float[] headView = new float[16];

    public HeadTransform() {
        Matrix.setIdentityM(headView, 0);
    }

    public void getHeadView(float[] headView, int offset) {
        System.arraycopy(this.headView, 0, headView, offset, 16);
    }

    /** Pitch, yaw and roll in radians, taken from the rotation part of the head view. */
    public void getEulerAngles(float[] eulerAngles, int offset) {
        float pitch = (float) Math.asin(Math.max(-1f, Math.min(1f, headView[6])));
        float yaw;
        float roll;
        if (Math.abs(headView[6]) < 0.9999f) {
            yaw = (float) Math.atan2(-headView[2], headView[10]);
            roll = (float) Math.atan2(-headView[4], headView[5]);
        } else {
            yaw = 0f;
            roll = (float) Math.atan2(headView[1], headView[0]);
        }
        eulerAngles[offset] = -pitch;
        eulerAngles[offset + 1] = -yaw;
        eulerAngles[offset + 2] = -roll;
    }
}
