/*
 * Button that draws an image quad and a text-label quad from one eight-vertex mesh, with image
 * textures in slot 0 and the label bitmap in slot 1. updateSize uses ControlLabelBounds to centre
 * both quads on one axis and stack them on the other, depending on labelLocation, then
 * re-ellipsizes the text to fit the label width. Text changes set textDirty, and onUpdate then
 * starts a background thread that renders the label bitmap. Only the most recently started thread
 * may publish its result. focus and unfocus swap slot 0 between the focused and normal textures.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;

public class ButtonWithLabelControl extends MeshControl {
    // third component selects the texture slot: 0 for the image, 1 for the label
    private static final float[] uvCoords = {
            0, 0, 0,
            0, 1, 0,
            1, 0, 0,
            1, 1, 0,
            0, 0, 1,
            0, 1, 1,
            1, 0, 1,
            1, 1, 1
    };
    /**
     * Vertices 0–3 form the image quad and 4–7 the label quad; the doubled 3 and 4 link the two
     * runs into one index sequence.
     */
    private static final short[] indices = {0, 1, 2, 3, 3, 4, 4, 5, 6, 7};
    /**
     * -1000 marks the label as not laid out yet; updateEllipsizedText tests for values below -999.
     */
    private float labelMinX = -1000f;
    private float labelMaxX = -1000f;

    private SharedTexture normalTexture = null;
    private SharedTexture focusedTexture = null;
    private SharedTexture labelTexture = null;
    /**
     * The thread that is allowed to render the label; renderLabelBitmap returns early on any other
     * thread.
     */
    private volatile Thread worker = null;

    private Mesh mesh = new Mesh();
    private float textPadding = 0.0f;
    private float textWidth = 0.0f;
    private float textHeight = 1.0f;

    private float imageWidth = 0.0f;
    private float imageHeight = 0.0f;

    private int textColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    private String text = "";
    private boolean textTruncated = false;
    private String ellipsizedText = "";
    private boolean textDirty = false;
    /**
     * Bitmap pixels per layout unit: a textHeight of 1.0 at 32 gives a 32-pixel-tall label.
     */
    private float resolution = 32.0f;

    // 0 and 1: label beside the image, 2 and 3: label above or below it
    private byte labelLocation = 3;

    private final TextPaint textPaint;

    public ButtonWithLabelControl() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    @Override
    public void init() {
        super.init();

        // The label texture exists only between init and dismiss, and renderLabelBitmap does
        // nothing while it is null.
        labelTexture = new SharedTexture();

        mesh.setSharedTexture(1, labelTexture);
        setMesh(mesh);
    }

    @Override
    public void dismiss() {
        if (normalTexture != null) {
            normalTexture.deleteTexture();
            normalTexture = null;
        }

        if (focusedTexture != null) {
            focusedTexture.deleteTexture();
            focusedTexture = null;
        }

        if (labelTexture != null) {
            labelTexture.deleteTexture();
            labelTexture = null;
        }

        // Clears both slots after deleting, so the mesh keeps no reference to deleted textures.
        mesh.setSharedTexture(null);
        mesh.setSharedTexture(1, null);

        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();

        float imageMinX = 0, imageMaxX = 0, imageMinY = 0, imageMaxY = 0;

        float width = getWidth();
        float height = getHeight();

        // Any value other than 0 or 1 falls through to the stacked-vertical layout.
        switch (labelLocation) {
            case 2:
            case 3:
            default: {
                // The image and label are centred across the width and stacked along the height
                // with textPadding; the flag chooses the order.
                ControlLabelBounds xBounds = ControlLabelBounds.createCentered(width, imageWidth, textWidth);

                ControlLabelBounds yBounds = ControlLabelBounds.createStacked(
                        height,
                        imageHeight,
                        textHeight,
                        textPadding,
                        labelLocation == 3
                );

                imageMinX = xBounds.getImageStart();
                imageMaxX = xBounds.getImageEnd();
                labelMinX = xBounds.getLabelStart();
                labelMaxX = xBounds.getLabelEnd();

                imageMinY = yBounds.getImageStart();
                imageMaxY = yBounds.getImageEnd();
                float labelMinY = yBounds.getLabelStart();
                float labelMaxY = yBounds.getLabelEnd();

                // Each quad lists its corners as min/min, min/max, max/min and max/max, in the
                // same order as uvCoords.
                mesh.setVertices(new float[]{
                        imageMinX, imageMinY, 0,
                        imageMinX, imageMaxY, 0,
                        imageMaxX, imageMinY, 0,
                        imageMaxX, imageMaxY, 0,
                        labelMinX, labelMinY, 0,
                        labelMinX, labelMaxY, 0,
                        labelMaxX, labelMinY, 0,
                        labelMaxX, labelMaxY, 0
                });
                break;
            }
            case 0:
            case 1: {
                // The side-by-side layout swaps the axes: the quads are stacked across the width
                // and centred along the height.
                ControlLabelBounds xBounds = ControlLabelBounds.createStacked(
                        width,
                        imageWidth,
                        textWidth,
                        textPadding,
                        labelLocation == 1
                );

                ControlLabelBounds yBounds = ControlLabelBounds.createCentered(height, imageHeight, textHeight);

                imageMinX = xBounds.getImageStart();
                imageMaxX = xBounds.getImageEnd();
                labelMinX = xBounds.getLabelStart();
                labelMaxX = xBounds.getLabelEnd();

                imageMinY = yBounds.getImageStart();
                imageMaxY = yBounds.getImageEnd();
                float labelMinY = yBounds.getLabelStart();
                float labelMaxY = yBounds.getLabelEnd();

                mesh.setVertices(new float[]{
                        imageMinX, imageMinY, 0,
                        imageMinX, imageMaxY, 0,
                        imageMaxX, imageMinY, 0,
                        imageMaxX, imageMaxY, 0,
                        labelMinX, labelMinY, 0,
                        labelMinX, labelMaxY, 0,
                        labelMaxX, labelMinY, 0,
                        labelMaxX, labelMaxY, 0
                });
                break;
            }
        }

        // Three UV floats per vertex, to match the layout of uvCoords.
        mesh.setUvSize(3);
        mesh.setUV(uvCoords);
        mesh.setIndices(indices);
        // Runs after layout because the label width may have changed, which can alter the ellipsis
        // and mark the label dirty.
        updateEllipsizedText();
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);
        // The flag is cleared before the thread starts, so a setText during rendering sets it
        // again and the next update starts a newer thread. A hidden control keeps the flag until
        // it becomes visible.
        if (textDirty && isVisible()) {
            textDirty = false;
            Thread thread = new Thread(() -> renderLabelAsync());
            // Set before start so the new thread already sees itself as the current worker.
            worker = thread;
            thread.start();
        }
    }

    /**
     * Exceptions are printed and dropped, which ends the thread and leaves the previous label
     * bitmap in place.
     */
    private void renderLabelAsync() {
        try {
            renderLabelBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void focus() {
        super.focus();

        // Falls back to the normal texture when no focused texture exists.
        SharedTexture texture = focusedTexture != null ? focusedTexture : normalTexture;
        mesh.setSharedTexture(0, texture);
    }

    @Override
    public void unfocus() {
        super.unfocus();

        mesh.setSharedTexture(0, normalTexture);
    }

    public void setImageBitmap(Bitmap normalBitmap, Bitmap focusedBitmap) {
        setImageBitmap(normalBitmap, focusedBitmap, true);
    }

    /**
     * A focused texture is created only for a non-null focusedBitmap, so focusing shows the normal
     * image otherwise. needRecycle is passed through to SharedTexture.setBitmap.
     */
    public void setImageBitmap(Bitmap normalBitmap, Bitmap focusedBitmap, boolean needRecycle) {
        if (normalTexture != null) {
            normalTexture.deleteTexture();
            normalTexture = null;
        }

        normalTexture = new SharedTexture();
        normalTexture.setBitmap(normalBitmap, needRecycle);

        if (focusedTexture != null) {
            focusedTexture.deleteTexture();
            focusedTexture = null;
        }

        if (focusedBitmap != null) {
            focusedTexture = new SharedTexture();
            focusedTexture.setBitmap(focusedBitmap, needRecycle);
        }

        // Shows the texture that matches the current focus state right away.
        SharedTexture texture = isFocused() && focusedTexture != null ? focusedTexture : normalTexture;
        mesh.setSharedTexture(texture);
    }

    public void setSharedTexture(SharedTexture normalTexture, SharedTexture focusedTexture) {
        // An old texture is deleted only when neither new argument reuses it. The focused check
        // also skips the old normal texture, so it is never deleted twice. Example: with old (A,
        // B) and new (B, null), A is deleted and B is kept. The new textures are deleted later by
        // dismiss.
        if (this.normalTexture != null && this.normalTexture != normalTexture && this.normalTexture != focusedTexture) {
            this.normalTexture.deleteTexture();
        }
        if (this.focusedTexture != null && this.focusedTexture != normalTexture && this.focusedTexture != focusedTexture
                && this.focusedTexture != this.normalTexture) {
            this.focusedTexture.deleteTexture();
        }
        this.focusedTexture = focusedTexture;
        this.normalTexture = normalTexture;
        SharedTexture texture = isFocused() && focusedTexture != null ? focusedTexture : normalTexture;
        mesh.setSharedTexture(texture);
    }

    public float getTextHeight() {
        return textHeight;
    }

    public void setTextSize(float width, float height) {
        setTextWidth(width);
        setTextHeight(height);
    }

    /**
     * The size setters invalidate only on a real change. A textWidth of zero or less makes the
     * label bitmap as wide as the control.
     */
    public void setTextWidth(float width) {
        if (textWidth != width) {
            textWidth = width;
            invalidateSize();
        }
    }

    public void setTextHeight(float height) {
        if (textHeight != height) {
            textHeight = height;
            invalidateSize();
        }
    }

    public void setImageSize(float width, float height) {
        setImageWidth(width);
        setImageHeight(height);
    }

    public void setImageWidth(float width) {
        if (imageWidth != width) {
            imageWidth = width;
            invalidateSize();
        }
    }

    public void setImageHeight(float height) {
        if (imageHeight != height) {
            imageHeight = height;
            invalidateSize();
        }
    }

    public float getTextPadding() {
        return textPadding;
    }

    public void setTextPadding(float textPadding) {
        if (this.textPadding != textPadding) {
            this.textPadding = textPadding;
            invalidateSize();
        }
    }

    /**
     * The relayout re-ellipsizes the text at the new pixel scale.
     */
    public void setResolution(float newResolution) {
        if (resolution != newResolution) {
            resolution = newResolution;

            invalidateSize();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Takes effect the next time the label bitmap is rendered.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    /**
     * Ellipsizes at once, using the last layout, and requests a new bitmap for the next onUpdate.
     */
    public void setText(String text) {
        this.text = text;
        updateEllipsizedText();
        textDirty = true;
    }

    public byte getLabelLocation() {
        return labelLocation;
    }

    /**
     * Does not invalidate the size; the new value is used at the next updateSize and the next
     * bitmap render.
     */
    public void setLabelLocation(byte labelLocation) {
        if (labelLocation != 0
                && labelLocation != 1
                && labelLocation != 2
                && labelLocation != 3) {
            throw new IllegalArgumentException("labelLocation isn't correct.\nValid values are ON_LEFT, ON_RIGHT, ON_TOP or ON_BOTTOM");
        } else {
            this.labelLocation = labelLocation;
        }
    }

    /**
     * Shares the instance lock with renderLabelBitmap, so the worker never sees ellipsizedText and
     * textTruncated half-updated.
     */
    private synchronized void updateEllipsizedText() {
        // label bounds are not known until the first size update
        if (labelMinX < -999 && labelMaxX < -999) {
            return;
        }

        // Same rounding as the bitmap height: 0.7 × 32 + 0.5 = 22.9, giving 22 px.
        int pixels = (int) (textHeight * resolution + 0.5f);
        textPaint.setTextSize(pixels);

        float labelWidth = labelMaxX - labelMinX;
        // A label 3 units wide at 32 px per unit gives 96 px; ellipsize returns a string that fits
        // in it, ending in an ellipsis when cut.
        float labelWidthPixels = labelWidth * resolution;

        ellipsizedText = TextUtils.isEmpty(text)
                ? ""
                : TextUtils.ellipsize(
                text,
                textPaint,
                labelWidthPixels,
                TextUtils.TruncateAt.END
        ).toString();
        boolean wasTruncated = textTruncated;
        textTruncated = !TextUtils.equals(text, ellipsizedText);
        // A truncated result, or one that fits again, needs a new bitmap even when setText did not
        // request one.
        if (textTruncated || wasTruncated) {
            textDirty = true;
        }
    }

    private synchronized void renderLabelBitmap() {
        // A worker that a newer thread has replaced drops its work here.
        if (labelTexture == null || worker != Thread.currentThread()) return;

        if (TextUtils.isEmpty(text)) {
            // Empty or null text clears the label bitmap.
            labelTexture.setBitmap(null);
            return;
        }

        String textForDraw = textTruncated ? ellipsizedText : text;

        // With textWidth 0 and a control 4 units wide at resolution 32, the bitmap is 128 px wide.
        float w = textWidth <= 0 ? getWidth() : textWidth;
        float h = textHeight;
        int bitmapWidth = (int) (w * resolution + 0.5f);
        int bitmapHeight = (int) (h * resolution + 0.5f);

        textPaint.setTextSize(bitmapHeight);

        Rect bounds = new Rect();
        textPaint.getTextBounds(textForDraw, 0, textForDraw.length(), bounds);

        textPaint.setColor(textColor);

        // Line height from ascent and descent; this local shadows the textHeight field.
        float textHeight = textPaint.descent() - textPaint.ascent();

        // Math.max keeps both sizes at least 1, since Bitmap.createBitmap rejects zero dimensions.
        Bitmap textBitmap = Bitmap.createBitmap(Math.max(1, bitmapWidth), Math.max(1, bitmapHeight), Bitmap.Config.ARGB_4444);

        final Canvas canvas = new Canvas(textBitmap);

        canvas.drawColor(backgroundColor);

        // -ascent puts the top of the line at y = 0, and half of the leftover height centres it; a
        // 30 px line in a 32 px bitmap starts 1 px down.
        float y = -textPaint.ascent() + (bitmapHeight - textHeight) / 2;
        float x;
        // Case 1 aligns the text left and case 0 aligns it right; all others centre it, so 100 px
        // of text in a 128 px bitmap starts at x = 14.
        switch (labelLocation) {
            case 1:
                x = 0;
                break;
            case 0:
                x = bitmapWidth - bounds.width();
                break;
            default:
                x = (bitmapWidth - bounds.width()) / 2f;
        }

        canvas.drawText(textForDraw, x, y, textPaint);

        // Passes true as the recycle flag to SharedTexture.setBitmap.
        labelTexture.setBitmap(textBitmap, true);
    }
}
