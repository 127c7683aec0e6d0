package com.bravebex.basevr.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Math, color and bitmap cache helpers of the scene framework.
 */
public class Utilities {
    private static final float PI2 = (float) (Math.PI * 2);

    /**
     * Byte index of an ARGB color as 0..1: 0 blue, 1 green, 2 red, 3 alpha.
     */
    public static float getColorComponent(int color, int index) {
        return ((color >> (8 * index)) & 0xFF) / 255f;
    }

    /**
     * Maps x linearly from [xMin, xMax] onto [yMin, yMax] (no clamping); xMin == xMax gives yMin.
     */
    public static float interpolate(float x, float xMin, float xMax, float yMin, float yMax) {
        if (xMax == xMin) {
            return yMin;
        }
        return yMin + (x - xMin) * (yMax - yMin) / (xMax - xMin);
    }

    /**
     * The integer form, rounded toward zero: 25 of 0..100 onto 50..100 gives 62.
     */
    public static int interpolate(int x, int xMin, int xMax, int yMin, int yMax) {
        if (xMax == xMin) {
            return yMin;
        }
        return yMin + (x - xMin) * (yMax - yMin) / (xMax - xMin);
    }

    /**
     * The piecewise linear curve through (positions[i], values[i]) at position; positions grow,
     * and outside them the end values hold.
     */
    public static float interpolate(float[] values, float[] positions, float position) {
        if (position <= positions[0]) {
            return values[0];
        }
        for (int i = 1; i < positions.length; i++) {
            if (position <= positions[i]) {
                return interpolate(position, positions[i - 1], positions[i], values[i - 1], values[i]);
            }
        }
        return values[values.length - 1];
    }

    /**
     * angle - base turned into (-PI, PI].
     */
    public static float getDifferenceAngle(float angle, float base) {
        float delta = (angle - base) % PI2;
        if (delta > Math.PI) {
            delta -= PI2;
        } else if (delta <= -Math.PI) {
            delta += PI2;
        }
        return delta;
    }

    /**
     * Spherical interpolation of unit quaternions (x, y, z, w) from from to to by factor, into
     * result (which may be one of them).
     */
    public static void interpolateQuaternion(float[] from, float[] to, float factor, float[] result) {
        float cos = from[0] * to[0] + from[1] * to[1] + from[2] * to[2] + from[3] * to[3];
        float sign = 1f;
        if (cos < 0) {
            cos = -cos;
            sign = -1f;
        }
        float fromWeight;
        float toWeight;
        if (cos > 0.9995f) {
            fromWeight = 1f - factor;
            toWeight = factor;
        } else {
            final double angle = Math.acos(cos);
            final double sin = Math.sin(angle);
            fromWeight = (float) (Math.sin((1 - factor) * angle) / sin);
            toWeight = (float) (Math.sin(factor * angle) / sin);
        }
        toWeight *= sign;
        float length = 0;
        for (int i = 0; i < 4; i++) {
            result[i] = from[i] * fromWeight + to[i] * toWeight;
            length += result[i] * result[i];
        }
        length = (float) Math.sqrt(length);
        if (length > 0) {
            for (int i = 0; i < 4; i++) {
                result[i] /= length;
            }
        }
    }

    /**
     * Where the bitmap downloaded from url is cached: the app's cache folder, prefix, then a hash
     * of url.
     */
    public static File getCachedBitmapFile(Context context, String prefix, String url) {
        final File folder = new File(context.getCacheDir(), prefix);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, hash(url));
    }

    public static boolean existsCachedBitmap(Context context, String prefix, String url) {
        final File file = getCachedBitmapFile(context, prefix, url);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Null when nothing is cached or the file is not an image.
     */
    public static Bitmap getCachedBitmap(Context context, String prefix, String url) {
        final File file = getCachedBitmapFile(context, prefix, url);
        if (!file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static String hash(String value) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
            final StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return String.valueOf(value.hashCode());
        }
    }
}
