package com.bravebex.basevr.components;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bravebex.basevr.utils.FdLog;

/**
 * Read-only view of another SharedTexture. The setters and deleteTexture only log an error, while
 * getTextureId and the size pass through, so the wrapped texture still uploads its bitmap.
 */
public class ImmutableSharedTexture extends SharedTexture {
    private static final String TAG = "ImmutableSharedTexture";

    private final SharedTexture texture;

    public ImmutableSharedTexture(@NonNull final SharedTexture texture) {
        this.texture = texture;
    }

    @Override
    public synchronized void setBitmap(final Bitmap bitmap, final boolean isLocal) {
        FdLog.e(TAG, "call method setBitmap!!");
    }

    @Override
    public synchronized void setBitmap(final Bitmap bitmap) {
        FdLog.e(TAG, "call method setBitmap!!");
    }

    @Override
    public synchronized int getTextureId() {
        return texture.getTextureId();
    }

    @Override
    public int getWidth() {
        return texture.getWidth();
    }

    @Override
    public int getHeight() {
        return texture.getHeight();
    }

    @Override
    public synchronized void deleteTexture() {
        FdLog.e(TAG, "call method deleteTexture!!");
    }

    /**
     * Equal only when both wrap the very same texture instance; a null argument gives false.
     */
    public boolean equalsTexture(final ImmutableSharedTexture texture) {
        return texture != null && texture.texture == this.texture;
    }
}
