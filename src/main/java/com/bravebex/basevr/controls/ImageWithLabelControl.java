/*
 * Draws an image and a text label as two quads of one mesh, with the image on the default texture
 * slot and the label on slot 1. updateSize asks ControlLabelBounds for the image and label extents
 * along and across the label side chosen by labelLocation, then writes the eight vertices and
 * re-fits the text to the new label width. The text setters and ellipsizeText set textDirty, and
 * onUpdate turns that flag into a worker thread that draws the label into a bitmap. ellipsizeText
 * and renderLabelBitmap are synchronized on the control, so the worker never reads displayText or
 * textPaint while they are being changed.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;

public class ImageWithLabelControl extends MeshControl {
    /**
     * Each UV has three values, and the third is 0 for the image quad and 1 for the label quad,
     * which lines up with the slot index given to setSharedTexture(1, textTexture).
     */
    private static final float[] uvCoordinates = new float[]{
            0, 0, 0.0f,
            0, 1, 0.0f,
            1, 0, 0.0f,
            1, 1, 0.0f,
            0, 0, 1.0f,
            0, 1, 1.0f,
            1, 0, 1.0f,
            1, 1, 1.0f,
    };
    /**
     * Vertices 3 and 4 are repeated so the image quad (0-3) and the label quad (4-7) form a single
     * index run, and under triangle-strip drawing the repeats give only zero-area triangles
     * between them.
     */
    private static final short[] quadIndices = new short[]{0, 1, 2, 3, 3, 4, 4, 5, 6, 7};

    /**
     * -1000 marks "not laid out yet", and ellipsizeText does nothing while both ends are still
     * below -999, that is, before the first updateSize.
     */
    private float labelStartX = -1000f;
    private float labelEndX = -1000f;

    private SharedTexture bitmapTexture = null;
    private SharedTexture textTexture = null;

    private Thread updateThread = null;

    private Mesh mesh;
    private float textPadding = 0;
    private float textWidth = 0;
    private float textHeight = 1;
    private float imageWidth = 0;
    private float imageHeight = 0;
    private int textColor = 0;
    private int backgroundColor = 0;
    private String text = "";
    private boolean textTruncated = false;
    private String displayText = "";
    /**
     * Set by the colour and text setters and by ellipsizeText; onUpdate clears it when it starts a
     * render thread.
     */
    private boolean textDirty = false;
    /**
     * Pixels per unit of control size: with textHeight 0.8 and resolution 32, the label text is
     * (int)(25.6 + 0.5) = 26 px.
     */
    private float resolution = 32;
    // 0 and 1 place the label beside the image, 2 and 3 above or below it
    private byte labelLocation = 3;
    private final TextPaint textPaint = new TextPaint();

    public ImageWithLabelControl() {
        mesh = new Mesh();
        textPaint.setAntiAlias(true);
    }

    @Override
    public void init() {
        super.init();

        // Only the label texture is made here; the image slot is filled later by setImageBitmap or
        // setSharedTexture.
        textTexture = new SharedTexture();
        mesh.setSharedTexture(1, textTexture);
        setMesh(mesh);
    }

    @Override
    public void dismiss() {
        if (bitmapTexture != null) {
            bitmapTexture.deleteTexture();
            bitmapTexture = null;
        }

        if (textTexture != null) {
            textTexture.deleteTexture();
            textTexture = null;
        }

        // Both slots are detached before super.dismiss, which destroys the mesh.
        mesh.setSharedTexture(null);
        mesh.setSharedTexture(1, null);
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();

        float controlWidth = getWidth();
        float controlHeight = getHeight();

        ControlLabelBounds xBounds, yBounds;

        // Locations 0 and 1 lay the label out along x, and the flag passed is true only for 1;
        // locations 2 and 3 lay it out along y, with the flag true only for 3.
        if (labelLocation == 0 || labelLocation == 1) {
            xBounds = ControlLabelBounds.alongLabel(controlWidth, imageWidth, textWidth, textPadding, labelLocation == 1);
            yBounds = ControlLabelBounds.acrossLabel(controlHeight, imageHeight, textHeight);
        } else {
            xBounds = ControlLabelBounds.acrossLabel(controlWidth, imageWidth, textWidth);
            yBounds = ControlLabelBounds.alongLabel(controlHeight, imageHeight, textHeight, textPadding, labelLocation == 3);
        }


        float imageX1 = xBounds.getImageStart();
        float imageX2 = xBounds.getImageEnd();

        labelStartX = xBounds.getLabelStart();
        labelEndX = xBounds.getLabelEnd();


        float imageY1 = yBounds.getImageStart();
        float imageY2 = yBounds.getImageEnd();

        float textY1 = yBounds.getLabelStart();
        float textY2 = yBounds.getLabelEnd();

        // The first four vertices are the image quad and the last four are the label quad, in the
        // same order as uvCoordinates.
        float[] vertices = new float[]{
                imageX1, imageY1, 0.0f,
                imageX1, imageY2, 0.0f,
                imageX2, imageY1, 0.0f,
                imageX2, imageY2, 0.0f,

                labelStartX, textY1, 0.0f,
                labelStartX, textY2, 0.0f,
                labelEndX, textY1, 0.0f,
                labelEndX, textY2, 0.0f,
        };

        mesh.setVertices(vertices);
        mesh.setUvSize(3);
        mesh.setUV(uvCoordinates);
        mesh.setIndices(quadIndices);

        // The label width may have changed, so the text is fitted again, which can set textDirty.
        ellipsizeText();
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);

        // While the control is hidden the flag stays set, so the label is drawn once the control
        // becomes visible again.
        if (textDirty && isVisible()) {
            textDirty = false;
            // Each dirty frame starts a new thread, and several renders can queue on the control's
            // lock, where they run one after another.
            new Thread(() -> renderLabelInBackground()).start();
        }
    }

    private void renderLabelInBackground() {
        try {
            renderLabelBitmap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * Any earlier image texture is deleted first, and needRecycle is handed on to
     * SharedTexture.setBitmap.
     */
    public void setImageBitmap(Bitmap bitmap, boolean needRecycle) {
        if (bitmapTexture != null) {
            bitmapTexture.deleteTexture();
            bitmapTexture = null;
        }

        bitmapTexture = new SharedTexture();
        bitmapTexture.setBitmap(bitmap, needRecycle);

        mesh.setSharedTexture(bitmapTexture);
    }

    public void setSharedTexture(SharedTexture texture) {
        mesh.setSharedTexture(texture);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textDirty = true;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        textDirty = true;
    }

    public String getText() {
        return text;
    }

    /**
     * The text is fitted before the dirty flag is set, so the worker sees the matching displayText
     * and textTruncated.
     */
    public void setText(String text) {
        this.text = text;

        ellipsizeText();

        textDirty = true;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public void setTextSize(float textWidth, float textHeight) {
        setTextWidth(textWidth);
        setTextHeight(textHeight);
    }

    public void setTextWidth(float textWidth) {
        // Only a changed value calls invalidateSize; setting the same width again does nothing.
        if (this.textWidth != textWidth) {
            this.textWidth = textWidth;

            invalidateSize();
        }
    }

    public void setTextHeight(float textHeight) {
        if (this.textHeight != textHeight) {
            this.textHeight = textHeight;

            invalidateSize();
        }
    }

    public void setImageSize(float imageWidth, float imageHeight) {
        setImageWidth(imageWidth);
        setImageHeight(imageHeight);
    }

    public void setImageWidth(float imageWidth) {
        if (this.imageWidth != imageWidth) {
            this.imageWidth = imageWidth;

            invalidateSize();
        }
    }

    public void setImageHeight(float imageHeight) {
        if (this.imageHeight != imageHeight) {
            this.imageHeight = imageHeight;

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
     * Changing the pixel density alters both the text size and the label width in pixels, so a
     * relayout is requested.
     */
    public void setResolution(float pixelAreaSide) {
        if (resolution != pixelAreaSide) {
            resolution = pixelAreaSide;

            invalidateSize();
        }
    }

    public byte getLabelLocation() {
        return labelLocation;
    }

    /**
     * Only 0 to 3 are accepted, and these are the four values updateSize and renderLabelBitmap
     * distinguish.
     */
    public void setLabelLocation(byte labelLocation) {
        if (labelLocation != 0
                && labelLocation != 1
                && labelLocation != 2
                && labelLocation != 3) {
            throw new IllegalArgumentException("labelLocation isn't correct.\n" +
                    "Valid values are " +
                    "ON_LEFT, ON_RIGHT, ON_TOP or ON_BOTTOM");
        }
        this.labelLocation = labelLocation;
    }

    private synchronized void ellipsizeText() {
        if (labelStartX < -999f && labelEndX < -999) {
            return;
        }
        // Adding 0.5 before the cast rounds to the nearest pixel.
        int labelSizePx = (int) (this.textHeight * resolution + 0.5f);
        textPaint.setTextSize(labelSizePx);

        // A label 3 units wide at resolution 32 gives 96 px for TextUtils.ellipsize to fit the
        // text into.
        float labelWidth = (labelEndX - labelStartX) * resolution;

        boolean wasTruncated = textTruncated;
        displayText = TextUtils.isEmpty(text) ? "" :
                TextUtils.ellipsize(text, textPaint, labelWidth,
                        TextUtils.TruncateAt.END).toString();
        // The text counts as truncated only if ellipsize changed it. Marking it dirty makes the
        // shortened text, or the full text once it fits again, reach the texture.
        textTruncated = !TextUtils.equals(text, displayText);
        if (textTruncated || wasTruncated) {
            textDirty = true;
        }
    }

    /**
     * Runs on a worker thread; it returns at once after dismiss has cleared textTexture, and empty
     * text clears the label bitmap.
     */
    private synchronized void renderLabelBitmap() {
        if (textTexture == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textTexture.setBitmap(null);
            return;
        }

        // The shortened text is drawn only while ellipsizeText reports a cut, otherwise the full
        // text is drawn.
        String displayedText = textTruncated ? displayText : text;

        // A textWidth of 0 or less falls back to the control's full width.
        float width = this.textWidth > 0 ? this.textWidth : getWidth();
        int bitmapWidth = (int) (width * resolution + 0.5f);
        int labelSizePx = (int) (this.textHeight * resolution + 0.5f);
        textPaint.setTextSize(labelSizePx);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(displayedText, 0, displayedText.length(), textBounds);

        textPaint.setColor(textColor);

        // The local textHeight is the font's line height in pixels and hides the field of the same
        // name.
        float textHeight = textPaint.descent() - textPaint.ascent();

        // Math.max(1, ...) keeps both sides at least 1 px, because Bitmap.createBitmap rejects a
        // width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bitmapWidth), Math.max(1, labelSizePx), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        float x, y;
        // Centres the line box in the bitmap: with labelSizePx 32, ascent -30 and descent 8 the
        // line is 38 px, so the baseline is 30 + (32 - 38) / 2 = 27.
        y = -textPaint.ascent() + (labelSizePx - textHeight) / 2f;

        // Location 0 right-aligns, 1 left-aligns, and 2 and 3 centre; a 96 px bitmap with 40 px of
        // text gives x = 56 or 28.
        if (labelLocation == 0) {
            x = bitmapWidth - textBounds.width();
        } else if (labelLocation != 1) {
            x = (bitmapWidth - textBounds.width()) / 2f;
        } else {
            x = 0;

        }
        canvas.drawText(displayedText, x, y, textPaint);

        // true hands the bitmap over for recycling, so it is not touched after this call.
        textTexture.setBitmap(bitmap, true);
    }
}
