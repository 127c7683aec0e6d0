package com.bravebex.basevr.components;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.framework.GLUtils;

/**
 * Holds a bitmap until an id is requested, then uploads it and drops the bitmap. getTextureId and
 * deleteTexture call GL, so they need a current GL context.
 */
public class SharedTexture {
    private Bitmap bitmap = null;
    private int textureId = -1;
    private boolean recycleBitmap = true;

    private OnSharedTextureListener listener = null;

    private int width = 0;
    private int height = 0;

    public SharedTexture() {
    }

    /**
     * isLocal is stored after setBitmap because setBitmap resets recycleBitmap to true. false
     * leaves ownership with the caller, and this class then never recycles that bitmap.
     */
    public synchronized void setBitmap(@Nullable final Bitmap bitmap, final boolean isLocal) {
        setBitmap(bitmap);
        this.recycleBitmap = isLocal;
    }

    /**
     * Recycles the previous bitmap only when it is owned. A null argument sets the size to 0x0,
     * and onBitmapLoaded fires only for a non-null bitmap.
     */
    public synchronized void setBitmap(@Nullable final Bitmap bitmap) {
        try {
            if (recycleBitmap && this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            if (listener != null) {
                listener.onBitmapLoaded(this);
            }
        } else {
            width = 0;
            height = 0;
        }
        // Each plain call makes the bitmap owned again.
        recycleBitmap = true;
    }

    /**
     * With a pending bitmap, this deletes the old GL texture, uploads the new bitmap and forgets
     * it, so later calls return the same id without uploading again. With no bitmap and no
     * texture, the listener gets onBitmapWaiting.
     */
    public synchronized int getTextureId() {
        if (bitmap != null) {
            deleteTexture();
            if (!bitmap.isRecycled()) {
                try {
                    textureId = GLUtils.setTextureImage(bitmap);
                    if (recycleBitmap) {
                        bitmap.recycle();
                    }
                    if (listener != null) {
                        listener.onTextureLoaded(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when the upload throws, so a failed bitmap is not retried and the
                // id stays -1.
                bitmap = null;
            }
        } else if (textureId < 0&& listener != null) {
            listener.onBitmapWaiting(this);
        }
        return textureId;
    }

    /**
     * Takes over the given id; the old texture is deleted first unless it is the same id.
     */
    public void setTextureId(final int textureId) {
        if (this.textureId != textureId) {
            deleteTexture();
            this.textureId = textureId;
        }
    }

    /**
     * -1 means no texture.
     */
    public synchronized void deleteTexture() {
        if (textureId != -1) {
            int[] glTextures = new int[] { textureId };
            GLES20.glDeleteTextures(1, glTextures, 0);
        }

        this.textureId = -1;
    }

    public OnSharedTextureListener getListener() {
        return listener;
    }

    public void setListener(final OnSharedTextureListener listener) {
        this.listener = listener;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public interface OnSharedTextureListener {
        void onBitmapLoaded(@NonNull SharedTexture sharedTexture);
        void onBitmapWaiting(@NonNull SharedTexture sharedTexture);
        void onTextureLoaded(@NonNull SharedTexture sharedTexture);
    }
}
