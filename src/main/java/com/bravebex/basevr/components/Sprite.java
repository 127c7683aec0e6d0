package com.bravebex.basevr.components;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One rectangle of a texture atlas. frame is its pixel rect in the image, spriteSize the untrimmed
 * size, spriteSourceSize where the trimmed content sits inside that, size the target quad, and
 * clipping the fractions cut from each side.
 */
public class Sprite {
    protected ImmutableSharedTexture sharedTexture = null;
    protected Rect frame = new Rect();
    protected RectF size = new RectF(0, 0, 1, 1);
    protected RectF clipping = new RectF(0, 0, 0, 0);
    protected Rect spriteSize = new Rect();
    protected Rect spriteSourceSize = new Rect();
    protected Rect imageSize = new Rect();
    protected String key = null;

    protected boolean isFitXY = true;
    protected boolean visible = false;

    public Sprite(final ImmutableSharedTexture sharedTexture) {
        this.sharedTexture = sharedTexture;
    }

    public Sprite(final SharedTexture sharedTexture) {
        this.sharedTexture = new ImmutableSharedTexture(sharedTexture);
    }

    /**
     * Shares the texture but copies the rects. clipping and visible are not copied, so the copy
     * starts unclipped and not visible.
     */
    public Sprite(final Sprite sprite) {
        sharedTexture = sprite.sharedTexture;
        frame = new Rect(sprite.frame);
        size = new RectF(sprite.size);
        spriteSize = new Rect(sprite.spriteSize);
        spriteSourceSize = new Rect(sprite.spriteSourceSize);
        imageSize = new Rect(sprite.imageSize);
        isFitXY = sprite.isFitXY;
        key = sprite.key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setFrame(final int x, final int y, final int width, final int height) {
        frame.set(x, y, x + width, y + height);
    }

    public void setSize(final float width, final float height) {
        size.set(0, 0, width, height);
    }

    public void setSpriteSize(final int width, final int height) {
        spriteSize.set(0, 0, width, height);
    }

    public void setSourceSize(final int x, final int y, final int width, final int height) {
        spriteSourceSize.set(x, y, x + width, y + height);
    }

    /**
     * Aspect ratio of the untrimmed sprite; for example, 200x100 gives 2.0. A zero height gives
     * Infinity or NaN.
     */
    public double getAspectRatio() {
        return (double) spriteSize.width() / spriteSize.height();
    }

    public int getTextureId() {
        return sharedTexture == null ? -1 : sharedTexture.getTextureId();
    }

    public ImmutableSharedTexture getSharedTexture() {
        return sharedTexture;
    }

    /**
     * Eight floats for four (u,v) corners, or null when nothing is visible.
     */
    public float[] getUV() {
        float[] tmpArray = new float[8];
        return getUV(tmpArray, 0) ? tmpArray : null;
    }

    public boolean getUV(float[] uvArray, int offset) {
        return getUV(uvArray, offset, 2);
    }

    /**
     * Writes corners as top-left, bottom-left, top-right, bottom-right, each uvStride floats
     * apart; this is the same order getVertices uses.
     */
    public boolean getUV(final float[] uvArray, final int arrayOffset, final int uvStride) {
        // An empty spriteSourceSize means untrimmed and is replaced by the full spriteSize; this
        // changes the sprite on first use.
        if (spriteSourceSize.isEmpty()) spriteSourceSize.set(spriteSize);

        final float clipLeft = spriteSize.width() * clipping.left;
        final float clipRight = spriteSize.width() * clipping.right;
        final float clipTop = spriteSize.height() * clipping.top;
        final float clipBottom = spriteSize.height() * clipping.bottom;

        // Padding and clipping can only shrink the frame. For example, frame left 10, source left
        // 2 and clipLeft 5 give l = max(10, 13) = 13.
        final float l = Math.max(frame.left, frame.left - spriteSourceSize.left + clipLeft);
        final float t = Math.max(frame.top, frame.top - spriteSourceSize.top + clipTop);
        final float r = Math.min(frame.right, frame.right + (spriteSize.right - spriteSourceSize.right) - clipRight);
        final float b = Math.min(frame.bottom, frame.bottom + (spriteSize.bottom - spriteSourceSize.bottom) - clipBottom);

        // Also sets the flag that isVisible reads.
        visible = l < r && t < b;

        if (visible) {
            // Dividing by the atlas size gives 0..1 UVs, so imageSize must be set and non-empty
            // first.
            uvArray[arrayOffset] = l / imageSize.width();
            uvArray[arrayOffset + 1] = t / imageSize.height();

            uvArray[arrayOffset + uvStride] = l / imageSize.width();
            uvArray[arrayOffset + uvStride + 1] = b / imageSize.height();

            uvArray[arrayOffset + 2 * uvStride] = r / imageSize.width();
            uvArray[arrayOffset + 2 * uvStride + 1] = t / imageSize.height();

            uvArray[arrayOffset + 3 * uvStride] = r / imageSize.width();
            uvArray[arrayOffset + 3 * uvStride + 1] = b / imageSize.height();

            return true;
        } else {
            return false;
        }
    }

    public float[] getVertices() {
        float[] tmpArray = new float[12];
        return getVertices(tmpArray, 0, 0, 0) ? tmpArray : null;
    }

    public boolean getVertices(float[] verticesArray, int offset) {
        return getVertices(verticesArray, offset, 0, 0);
    }

    /**
     * Writes quad corners in getUV order with z = 0, shifted by (fromX, fromY).
     */
    public boolean getVertices(final float[] verticesArray, final int arrayOffset, final float fromX, final float fromY) {
        if (spriteSourceSize.isEmpty()) spriteSourceSize.set(spriteSize);

        // Scale from sprite pixels to target units on each axis; for example, size 2x1 over a
        // 200x100 sprite gives 0.01 both ways.
        final double kW = (double) size.width() / spriteSize.width();
        final double kH = (double) size.height() / spriteSize.height();

        final float clipLeft = spriteSize.width() * clipping.left;
        final float clipRight = spriteSize.width() * clipping.right;
        final float clipTop = spriteSize.height() * clipping.top;
        final float clipBottom = spriteSize.height() * clipping.bottom;

        final float l;
        final float t;
        final float r;
        final float b;
        if (isFitXY) {
            l = fromX + (float) (kW * Math.max(spriteSourceSize.left, clipLeft));
            t = fromY + (float) (kH * Math.max(spriteSourceSize.top, clipTop));
            r = fromX + (float) (kW * Math.min(spriteSourceSize.right, spriteSize.right - clipRight));
            b = fromY + (float) (kH * Math.min(spriteSourceSize.bottom, spriteSize.bottom - clipBottom));
        } else {
            // Keeps the aspect ratio: the smaller scale wins and the quad is centred in size. For
            // example, size 2x2 with a 200x100 sprite gives k = 0.01, a 2x1 quad, and a vertical
            // offset of 0.5.
            final double k = Math.min(kW, kH);
            final float left = fromX + (float) (k * Math.max(spriteSourceSize.left, clipLeft));
            final float top = fromY + (float) (k * Math.max(spriteSourceSize.top, clipTop));
            final float right = fromX + (float) (k * Math.min(spriteSourceSize.right, spriteSize.right - clipRight));
            final float bottom = fromY + (float) (k * Math.min(spriteSourceSize.bottom, spriteSize.bottom - clipBottom));

            final float offsetW = (size.width() - (float) (k * spriteSize.width())) / 2;
            final float offsetH = (size.height() - (float) (k * spriteSize.height())) / 2;

            l = left + offsetW;
            t = top + offsetH;
            r = right + offsetW;
            b = bottom + offsetH;
        }

        visible = l < r && t < b;

        if (visible) {
            verticesArray[arrayOffset] = l;
            verticesArray[arrayOffset + 1] = t;
            verticesArray[arrayOffset + 2] = 0;

            verticesArray[arrayOffset + 3] = l;
            verticesArray[arrayOffset + 4] = b;
            verticesArray[arrayOffset + 5] = 0;

            verticesArray[arrayOffset + 6] = r;
            verticesArray[arrayOffset + 7] = t;
            verticesArray[arrayOffset + 8] = 0;

            verticesArray[arrayOffset + 9] = r;
            verticesArray[arrayOffset + 10] = b;
            verticesArray[arrayOffset + 11] = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Four indices for the single quad from getVertices.
     */
    public short[] getIndices() {
        return new short[] {0, 1, 2, 3};
    }

    public boolean getIndices(short[] indicesArray, int offset) {
        // Rejects a null array or one without room for four entries at offset.
        if (indicesArray == null || offset < 0 || offset + 4 > indicesArray.length) {
            return false;
        } else {
            indicesArray[offset] = 0;
            indicesArray[offset + 1] = 1;
            indicesArray[offset + 2] = 2;
            indicesArray[offset + 3] = 3;
            return true;
        }
    }

    public void setImageSize(final int width, final int height) {
        imageSize.set(0, 0, width, height);
    }

    public void setFitXY(final boolean isFitXY) {
        this.isFitXY = isFitXY;
    }

    public boolean isFitXY() {
        return isFitXY;
    }

    /**
     * Clipping that sums to 1 or more on either axis hides the sprite. Otherwise the flag from the
     * last getUV or getVertices call decides, and it is false before either is called.
     */
    public boolean isVisible() {
        if (size.isEmpty()) {
            return false;
        }
        if (clipping.left + clipping.right >= 1) {
            return false;
        }
        if (clipping.top + clipping.bottom >= 1) {
            return false;
        }
        return visible;
    }

    public void setClipping(final float left, final float top, final float right, final float bottom) {
        clipping.set(left, top, right, bottom);
    }

    public RectF getPaddings() {
        // Margins come back as fractions of the untrimmed size; for example, source left 20 in a
        // 200-wide sprite gives 0.1.
        if (spriteSize.isEmpty() || spriteSize.equals(spriteSourceSize)) {
            return new RectF();
        } else {
            final float width = spriteSize.width();
            final float height = spriteSize.height();
            return new RectF(
                    spriteSourceSize.left / width,
                    spriteSourceSize.top / height,
                    (spriteSize.right - spriteSourceSize.right) / width,
                    (spriteSize.bottom - spriteSourceSize.bottom) / height
            );
        }
    }

    /**
     * True only when both sprites wrap the same underlying texture.
     */
    public boolean equalsTexture(final Sprite sprite) {
        return sprite != null && sharedTexture != null && sharedTexture.equalsTexture(sprite.sharedTexture);
    }
}
