/*
 * Supplies a Bitmap, which ImageControl requests from a background thread.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;

public abstract class ImageProvider {
    public abstract Bitmap getImage();
}
