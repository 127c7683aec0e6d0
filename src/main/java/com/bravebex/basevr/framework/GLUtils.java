package com.bravebex.basevr.framework;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.bravebex.basevr.utils.FdLog;

/**
 * GL helpers of the scene framework.
 */
public class GLUtils {
    private static final String TAG = "GLUtils";
    private static final float PI2 = (float) (Math.PI * 2);

    /**
     * Logs every pending GL error, tagged with where it was checked.
     */
    public static void printGlErrors(String place) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            FdLog.e(TAG, place + ": GL error 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Uploads bitmap into a new 2D texture (linear filtering, clamped) and returns its id.
     */
    public static int setTextureImage(Bitmap bitmap) {
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * The shortest signed turn (radians) from angle to target, in (-PI, PI].
     */
    public static float calcDelta(float angle, float target) {
        float delta = (target - angle) % PI2;
        if (delta > Math.PI) {
            delta -= PI2;
        } else if (delta <= -Math.PI) {
            delta += PI2;
        }
        return delta;
    }

    /**
     * How far angle must turn so that target stays within range / 2 of it; 0 while it does.
     */
    public static float calcDelta(float angle, float target, float range) {
        final float delta = calcDelta(angle, target);
        final float half = range / 2;
        if (delta > half) {
            return delta - half;
        } else if (delta < -half) {
            return delta + half;
        }
        return 0;
    }
}
