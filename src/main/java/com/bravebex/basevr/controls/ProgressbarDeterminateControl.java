/*
 * Draws a ring progress bar whose tinted arc follows a progress fraction, with a percentage label
 * in the middle. setProgress works out how many ring indices are tinted and marks the label as
 * stale. The next visible onUpdate starts a background thread that renders the text into a bitmap
 * on the shared texture and then invalidates size. updateSize then rebuilds the label quad from
 * the measured text bounds. textLock keeps the bitmap render and the quad rebuild from
 * overlapping, since both use textBounds. onDraw draws the tinted arc, then the background arc,
 * then the label, all with one model-view-projection.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;

public class ProgressbarDeterminateControl extends AbstractRingControl {
    private SharedTexture texture = null;
    private Mesh labelMesh = new Mesh();
    private Rect textBounds = null;
    private Paint paint = null;
    private float textSize = 25.0f;
    /**
     * Held while the render thread writes text and textBounds and while updateSize reads them to
     * build the label quad.
     */
    private final Object textLock = new Object();

    private String text;
    private boolean needsTextUpdate;

    public ProgressbarDeterminateControl() {
        super();

        texture = new SharedTexture();
        textBounds = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);

        text = formatProgressText();
        needsTextUpdate = true;
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        super.onDraw(engine, view, headView, perspective, eye);

        if (mesh == null || !isVisible() || mesh.isTextureWaiting()) {
            return;
        }

        // Nothing is drawn, ring included, until the label texture is ready as well as the ring
        // texture.
        if (labelMesh == null || !isVisible() || labelMesh.isTextureWaiting()) {
            return;
        }

        mesh.update();
        labelMesh.update();
        calcModelViewProjection(view, perspective, eye);

        if (getVisibilityTestResult(eye) == VISIBILITY_INVISIBLE) {
            return;
        }

        mesh.setAlpha(getAlpha());
        // The first count indices are tinted, clamped to the index total. Example: indicesCount
        // 100 and count 40 give tint over 0..40, then background from offset 40 with length 60.
        int backgroundOffset = Math.min(indicesCount, count);
        if (backgroundOffset > 0) {
            drawSegment(engine, tintColor, 0, backgroundOffset);
        }

        // The background arc is skipped when there is nothing left after the tint or when its
        // alpha component is zero.
        if (backgroundOffset < indicesCount && backgroundColor[3] > 0) {
            drawSegment(engine, backgroundColor, backgroundOffset, indicesCount - backgroundOffset);
        }

        labelMesh.setAlpha(getAlpha());
        engine.drawMesh(modelViewProjection, labelMesh);
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);
        if (needsTextUpdate && isVisible()) {
            // The flag is cleared before the thread starts, so each change starts one render. A
            // setProgress during a render sets it again, and a later onUpdate starts another.
            needsTextUpdate = false;
            new Thread(this::renderTextInBackground).start();
        }
    }

    private void renderTextInBackground() {
        try {
            synchronized (textLock) {
                renderTextBitmap();
            }
            // Called outside the lock; the updateSize it leads to takes the lock itself to rebuild
            // the quad.
            invalidateSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();

        synchronized (textLock) {
            updateLabelMesh();
        }
    }

    @Override
    public void dismiss() {
        if (labelMesh != null) {
            labelMesh.destroy();
        }
        super.dismiss();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The index counts change only once the ring mesh has indices. Before that, progress is
        // stored but the drawn arc keeps its old count.
        short[] indices = mesh.getIndices();
        if (indices != null) {
            indicesCount = indices.length;
            count = getCountByProgress(progress);
        }

        needsTextUpdate = true;
    }

    private String formatProgressText() {
        // The cast truncates toward zero: 0.456 gives 45 and the text "45%".
        return Integer.toString((int) (progress * 100)) + "%";
    }

    private void renderTextBitmap() {
        text = formatProgressText();

        paint.setColor(0xFFFFFFFF);
        paint.setTextSize((int) textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // The bitmap is as wide as the right edge of the measured text and as tall as the text
        // size.
        int w = textBounds.right;
        int h = (int) textSize;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        float fontHeight = paint.descent() - paint.ascent();
        // Sets the baseline so the font's ascent-to-descent box is centred vertically. Example: h
        // 25, ascent -20, descent 5 give fontHeight 25 and a baseline y of 20.
        float yTextPadding = (h - fontHeight) / 2 - paint.ascent();
        canvas.drawText(text, 0, yTextPadding, paint);

        texture.setBitmap(bitmap, true);
    }

    private void updateLabelMesh() {
        float w = getWidth();
        float h = getHeight();

        if (textBounds == null || w <= 0 || h <= 0) {
            labelMesh.setUV(null);
            labelMesh.setIndices(null);
            labelMesh.setVertices(null);
            return;
        }

        labelMesh.setSharedTexture(texture);

        float vertices[] = new float[3 * 4];
        float texCoords[] = new float[2 * 4];
        short indices[] = new short[4];

        // The right texture coordinate stops at the drawn text width, in case the texture is wider
        // than the bitmap.
        float uMax = (float) textBounds.right / texture.getWidth();

        // The quad is centred on w, with a half-width of textBounds.right / textSize / 2, and each
        // side is pulled in by 10% of w. Example: w 2, text 50 px wide and size 25 give left 0.2
        // and right 1.8. It spans the middle third of h.
        float left = w / 2 - textBounds.right / textSize / 2 + w * 0.1f;
        float right = w / 2 + textBounds.right / textSize / 2 - w * 0.1f;
        float bottom = h * 0.33f;
        float top = h * 0.66f;

        vertices[0] = left;
        vertices[1] = bottom;
        vertices[2] = 0.0f;

        vertices[3] = left;
        vertices[4] = top;
        vertices[5] = 0.0f;

        vertices[6] = right;
        vertices[7] = bottom;
        vertices[8] = 0.0f;

        vertices[9] = right;
        vertices[10] = top;
        vertices[11] = 0.0f;

        texCoords[0] = 0.0f;
        texCoords[1] = 0.0f;

        texCoords[2] = 0.0f;
        texCoords[3] = 1.0f;

        texCoords[4] = uMax;
        texCoords[5] = 0.0f;

        texCoords[6] = uMax;
        texCoords[7] = 1.0f;

        // Indices 0 to 3 follow the vertex order bottom-left, top-left, bottom-right, top-right,
        // so four vertices make one quad.
        short index = 0;
        for (int i = 0; i < indices.length; ++i, ++index) {
            indices[i] = index;
        }

        labelMesh.setUV(texCoords);
        labelMesh.setIndices(indices);
        labelMesh.setVertices(vertices);

    }
}
