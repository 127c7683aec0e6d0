/*
 * Shows one line of text as a texture on a rectangle, with an optional blinking cursor drawn just
 * after the end of the text. setText and the style setters set needsRedraw, and onUpdate then
 * renders the bitmap on a new thread, which also records textEndX for the cursor. The cursor is a
 * separate RectangleControl that init creates only when a non-zero cursor colour was set
 * beforehand. onDraw draws it beside the text during half of each blink cycle, and in auto-width
 * mode the control's width follows the measured text.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class TextboxControl extends MeshControl {
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private SharedTexture texture = new SharedTexture();
    private String text = null;
    private boolean needsRedraw = false;
    private boolean autoWidth = false;
    private boolean gravityCenter = false;
    private int backgroundColor = 0;
    private int cursorColor = 0;
    private RectangleControl cursor = null;
    /**
     * Milliseconds the cursor stays shown, and then stays hidden.
     */
    private long blinkPeriod = 500;
    private long blinkPhase = 0;
    /**
     * Distance from the control's left edge to the end of the drawn text, in control units;
     * getCursorX adds it to the x position.
     */
    private float textEndX = 0;
    /**
     * Extra bitmap height as a fraction of the font height, split evenly above and below the text.
     */
    private float padding = 0.4f;

    private final Paint paint = new Paint() {
        {
            setColor(Color.WHITE);
            setAntiAlias(true);
            setTextSize(25);
        }
    };

    @Override
    public void init() {
        super.init();
        meshBuilder.set(true, false);
        mesh.setSharedTexture(texture);
        setMesh(mesh);
        if (cursorColor != 0) {
            cursor = new RectangleControl();
            // The cursor starts at the end of the text, offset by -0.1 in z, and exists only when
            // a colour was set before init.
            ControlsBuilder.setBaseProperties(cursor, getCursorX(), getY(), getZ() - 0.1f, 0f, getPivotY(), 0.1f, getHeight());
            cursor.setColor(cursorColor);
            cursor.setParent(parent);
            cursor.setAlpha(1f);
            cursor.init();
        }
    }

    @Override
    public void dismiss() {
        // The texture is released and nulled, and the mesh is detached so that it no longer refers
        // to it.
        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }
        mesh.setSharedTexture(null);
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final float width = getWidth();
        final float height = getHeight();

        // No geometry is built until the control has a size.
        if (width == 0 || height == 0) {
            return;
        }

        meshBuilder.setSize(width, height)
                .buildRectangle();
    }

    @Override
    public void onDraw(@NonNull GlEngine glEngine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        super.onDraw(glEngine, view, headView, perspective, eye);
        // Returns before drawing the cursor when the control is hidden, when its texture is still
        // loading or when it is invisible to this eye.
        if (!isVisible() || mesh.isTextureWaiting() || getVisibilityTestResult(eye) == VISIBILITY_INVISIBLE) {
            return;
        }
        // the cursor is shown during the first half of each blink period
        if (cursor != null && blinkPhase < blinkPeriod) {
            // Repositioned every frame, because textEndX and the control's position can change
            // after a render.
            cursor.setPosition(getCursorX(), getY(), getZ() - 0.1f);
            cursor.onDraw(glEngine, view, headView, perspective, eye);
        }
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);
        if (!isVisible()) {
            return;
        }
        if (needsRedraw) {
            needsRedraw = false;
            // The flag is cleared first, so later updates do not start another thread for the same
            // change.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderTextBitmap();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        if (cursor != null) {
            cursor.onUpdate(timeDelta);
            // The phase comes from wall-clock time modulo two periods: with a 500 ms period, a
            // remainder of 300 shows the cursor and 700 hides it.
            blinkPhase = System.currentTimeMillis() % (blinkPeriod * 2);
        }
    }

    public void setPadding(float padding) {
        if (this.padding != padding) {
            this.padding = padding;
            needsRedraw = true;
        }
    }

    public void setTextColor(int color) {
        if (paint.getColor() != color) {
            paint.setColor(color);
            needsRedraw = true;
        }
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public void setText(String value) {
        // While the stored text is null, any value is taken.
        if (text == null || !text.equals(value)) {
            text = value;
            needsRedraw = true;
            // The width is updated right away from measurement, before the texture is rendered.
            setWidth(getTextWidth());
        }
    }

    private synchronized void renderTextBitmap() {
        // Empty text renders as a single space.
        String t = " ";
        if (!TextUtils.isEmpty(text)) {
            // Without a cursor, texts longer than 100 characters are cut to 98 characters plus an
            // ellipsis; an editable box keeps the full text.
            if (cursor != null || text.length() <= 100) {
                t = text;
            } else {
                t = text.substring(0, 98) + "…";
            }
        }

        Rect bounds = new Rect();
        paint.getTextBounds(t, 0, t.length(), bounds);
        final float fontHeight = paint.descent() - paint.ascent();
        // Bitmap height is the font height plus padding, rounded: a font height of 30 with padding
        // 0.4 gives 42 pixels.
        final int canvasHeight = (int) (padding * fontHeight + 0.5f + fontHeight);
        int canvasWidth;
        if (autoWidth && !bounds.isEmpty()) {
            // Scales the text width by bitmap height over font height: 100-pixel text with that
            // 42-pixel height gives 140, plus 2, so 142 pixels. The control width is set from the
            // same ratio against its own height.
            canvasWidth = (int) (bounds.width() * canvasHeight / fontHeight + 0.5f);
            canvasWidth = Math.max(bounds.width(), canvasWidth) + 2;
            final float textWidth = bounds.width() * getHeight() / fontHeight;
            setWidth(textWidth);
        } else {
            // Otherwise the bitmap follows the control's aspect ratio: a 4 by 1 control with a
            // 42-pixel height gives 168 pixels.
            canvasWidth = (int) (getWidth() * canvasHeight / getHeight() + 0.5f);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, canvasWidth), Math.max(1, canvasHeight), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(backgroundColor);
        // Baseline that centres the font box vertically in the bitmap.
        final float y = -paint.ascent() + (canvasHeight - fontHeight) / 2;
        if (cursor != null && canvasWidth < bounds.width()) {
            // while editing, keep the end of an overlong text visible
            canvas.drawText(t, canvasWidth - bounds.width(), y, paint);
            // The end of the text then lines up with the control's right edge.
            textEndX = getWidth();
        } else if (gravityCenter) {
            final float centerX = (canvasWidth - bounds.width()) / 2f;
            canvas.drawText(t, centerX, y, paint);
            // textEndX converts the text's right edge from bitmap pixels into control units.
            textEndX = getWidth() * ((bounds.width() + centerX) / canvasWidth);
        } else {
            canvas.drawText(t, 0, y, paint);
            textEndX = getWidth() * ((float) bounds.width() / canvasWidth);
        }

        texture.setBitmap(bitmap, true);
        setWidth(getTextWidth());
        if (cursor != null) {
            cursor.setX(getCursorX());
        }
    }

    private float getCursorX() {
        // The 0.1 leaves a gap between the text and the cursor.
        return getX() + textEndX + 0.1f;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        needsRedraw = true;
    }

    /**
     * Only shows, hides or recolours a cursor that init has made; with no cursor it just stores
     * the colour for a later init.
     */
    public void setCursorColor(int color) {
        cursorColor = color;
        if (cursor != null) {
            if (cursorColor != 0) {
                cursor.setVisible(true);
                cursor.setColor(color);
            } else {
                cursor.setVisible(false);
            }
        }
    }

    /**
     * Removes the last character and requests a redraw; the control width is not recomputed here.
     */
    public void backspace() {
        if (!TextUtils.isEmpty(text)) {
            text = text.substring(0, text.length() - 1);
            needsRedraw = true;
        }
    }

    public void setGravityCenter() {
        if (!gravityCenter) {
            gravityCenter = true;
            needsRedraw = true;
        }
    }

    /**
     * Measures the way renderTextBitmap does, with the same truncation, and scales the pixel width
     * by control height over font height. With auto-width off, or with empty text, it returns the
     * current width.
     */
    public float getTextWidth() {
        float width = getWidth();
        if (autoWidth) {
            String t = "";
            if (!TextUtils.isEmpty(text)) {
                if (cursor != null || text.length() <= 100) {
                    t = text;
                } else {
                    t = text.substring(0, 98) + "…";
                }
            }

            Rect bounds = new Rect();
            paint.getTextBounds(t, 0, t.length(), bounds);
            if (!bounds.isEmpty()) {
                final float fontHeight = paint.descent() - paint.ascent();
                width = bounds.width() * getHeight() / fontHeight;
            }
        }

        return width;
    }

    /**
     * Takes effect on the next render or setText; no redraw is requested.
     */
    public void setTextAutowidth(boolean autowidth) {
        this.autoWidth = autowidth;
    }
}
