/*
 * Draws an array of strings side by side into one bitmap and shows each in an equal-width slot of
 * the control, as one textured mesh. setTexts and setResolution set needsRedraw, and onUpdate then
 * renders on a new thread. That thread stores the pixel bounds of each text and calls
 * invalidateSize. updateSize reads the bounds from the latest render to size each quad and map it
 * to its stretch of the texture.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;

public class TextListControl extends MeshControl {
    private Paint paint = null;
    private Mesh mesh = new Mesh();
    private String[] texts = null;
    /**
     * Pixel bounds per text from the last render; each right edge serves as that text's width,
     * both in the bitmap and in the mesh.
     */
    private Rect[] textBounds = null;
    private SharedTexture texture = null;
    private boolean needsRedraw = false;
    /**
     * Pixels per unit of control height; it sets the text size and converts pixel widths back into
     * quad widths.
     */
    private float resolution = 25;
    private int textColor = 0;
    private int backgroundColor = 0;

    public TextListControl() {
        paint = new Paint();
        paint.setAntiAlias(true);
        texture = new SharedTexture();
    }

    @Override
    public void init() {
        super.init();
        setMesh(mesh);
    }

    /**
     * Synchronized so that overlapping render threads do not use the shared Paint at the same
     * time.
     */
    private synchronized void renderTexts() {
        // The array is read once into a local, so a concurrent setTexts cannot swap it in the
        // middle of the render.
        final String[] texts = this.texts;
        if (texts == null) {
            return;
        }
        final Rect[] textBounds = new Rect[texts.length];
        final int height = (int) (getHeight() * resolution);
        // The text size equals the bitmap height, so a height of 2 units at resolution 25 gives
        // 50-pixel text.
        paint.setTextSize(height);
        paint.setColor(textColor);
        int x = 0;

        int widthTotal = 0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null) {
                // Null entries are replaced with empty strings in the caller's own array.
                texts[i] = "";
            }
            textBounds[i] = new Rect();
            paint.getTextBounds(texts[i], 0, texts[i].length(), textBounds[i]);
            // Texts are packed with no gap between them, each advancing by its right bound.
            widthTotal += textBounds[i].right;
        }

        // With nothing to draw, the bounds are still published so updateSize can lay out; the
        // texture is left unchanged.
        if (widthTotal <= 0 || height <= 0) {
            this.textBounds = textBounds;
            return;
        }

        Bitmap textBitmap = Bitmap.createBitmap(widthTotal, height, Bitmap.Config.ARGB_4444);
        Canvas textCanvas = new Canvas(textBitmap);
        textCanvas.drawColor(backgroundColor);

        for (int i = 0; i < texts.length; i++) {
            // Centres the font's ascent-to-descent box vertically: with height 50, ascent -40 and
            // descent 10, the baseline sits at 40.
            float y = -paint.ascent() + (height - (paint.descent() - paint.ascent())) / 2;
            textCanvas.drawText(texts[i], x, y, paint);
            x += textBounds[i].right;
        }

        texture.setBitmap(textBitmap, true);
        this.textBounds = textBounds;
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);
        if (needsRedraw && isVisible()) {
            needsRedraw = false;
            // Renders off the update thread; refreshTexts catches and prints any failure.
            new Thread(() -> {
                refreshTexts();
            }).start();
        }
    }

    private void refreshTexts() {
        try {
            renderTexts();
            // Called after rendering so that updateSize sees the new bounds and texture width.
            invalidateSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final Rect[] textBounds = this.textBounds;
        final float width = getWidth();
        final float height = getHeight();
        if (texts != null && textBounds != null && textBounds.length > 0 && width > 0 && height > 0) {
            // The texture is attached here, once there are bounds to map onto it.
            mesh.setSharedTexture(texture);
            // w starts at the centre of the first slot.
            final float slotWidth = width / textBounds.length;
            float vertices[] = new float[textBounds.length * 4 * 3];
            float uvs[] = new float[textBounds.length * 4 * 2];
            // Four indices per quad plus two degenerate repeats between neighbours, so 3 texts
            // need 16.
            short indices[] = new short[textBounds.length * 4 + 2 * (textBounds.length - 1)];
            int verticesIndex = 0;
            int indicesIndex = 0;
            int uvIndex = 0;
            short indexShort = 0;
            int indexWidth = 0;
            float uv = 0;
            float w = slotWidth / 2;

            for (int i = 0; i < textBounds.length; i++) {
                // Quad width is the text's pixel width divided by resolution, centred on its slot;
                // a 75-pixel text at resolution 25 spans 3 units.
                float x = textBounds[i].right / resolution;
                vertices[verticesIndex++] = w - x / 2;
                vertices[verticesIndex++] = 0f;
                vertices[verticesIndex++] = 0f;
                vertices[verticesIndex++] = w - x / 2;
                vertices[verticesIndex++] = height;
                vertices[verticesIndex++] = 0f;
                vertices[verticesIndex++] = w + x / 2;
                vertices[verticesIndex++] = 0f;
                vertices[verticesIndex++] = 0f;
                vertices[verticesIndex++] = w + x / 2;
                vertices[verticesIndex++] = height;
                vertices[verticesIndex++] = 0f;

                uvs[uvIndex++] = uv;
                uvs[uvIndex++] = 0f;
                uvs[uvIndex++] = uv;
                uvs[uvIndex++] = 1f;
                // u is the running pixel offset over the texture width; with texts 40 and 60
                // pixels wide in a 100-pixel texture, the second text runs from 0.4 to 1.
                uv = (indexWidth + textBounds[i].right) / (float) texture.getWidth();
                uvs[uvIndex++] = uv;
                uvs[uvIndex++] = 0f;
                uvs[uvIndex++] = uv;
                uvs[uvIndex++] = 1f;

                // degenerate triangles join the quads into one strip
                if (indicesIndex > 0) {
                    indices[indicesIndex++] = (short) (indexShort - 1);
                    indices[indicesIndex++] = indexShort;
                }
                for (int j = 0; j < 4; j++) {
                    indices[indicesIndex++] = indexShort;
                    indexShort++;
                }

                w += slotWidth;

                indexWidth += textBounds[i].right;
            }

            mesh.setUV(uvs);
            mesh.setIndices(indices);
            mesh.setVertices(vertices);
        } else {
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
        }
    }

    public void setResolution(float r) {
        if (resolution != r) {
            resolution = r;
            needsRedraw = true;
            invalidateSize();
        }
    }

    /**
     * Arrays are compared by reference, so refilling the same array and passing it in again does
     * not trigger a redraw.
     */
    public void setTexts(String[] texts) {
        if (this.texts != texts) {
            this.texts = texts;
            needsRedraw = true;
        }
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Used on the next render; this setter does not request a render itself.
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
}
