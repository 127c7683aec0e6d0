/*
 * Draws a sprite and a text label as one mesh: a label quad textured from a bitmap drawn on a
 * background thread, and a sprite quad that uses the sprite's own texture. Setters store sizes,
 * padding, resolution and placement and call invalidateSize. updateSize splits the control into
 * sprite and label bounds, rebuilds vertices, UVs and indices, and then fits the text to the new
 * label width. Changes that need a new bitmap set textDirty, and onUpdate then starts a thread
 * running drawTextBitmap into the shared texture while the control is visible. init must run
 * first, since it creates that texture and binds the mesh.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;

public class SpriteWithLabelControl extends MeshControl {
	/**
	 * When null, updateSize clears all mesh geometry, so nothing is drawn.
	 */
	private Sprite sprite = null; // node sprite
	/**
	 * Texture slot 0 of the mesh, which receives the label bitmap. It is null before init and
	 * after dismiss, and drawTextBitmap then returns without drawing.
	 */
	private SharedTexture texture = null;

	private Thread thread = null;

	private Mesh mesh = new Mesh();

	private float textPadding = 0;

	/**
	 * Sizes are in meters. textHeight also sets the font size in pixels through resolution. A
	 * textWidth of zero or less makes drawTextBitmap use the control's width for the bitmap.
	 */
	private float textWidth = 0, textHeight = 1;

	private float imageWidth = 0, imageHeight = 0;
	private int textColor = 0xFFFFFFFF;
	private int backgroundColor = 0x00000000;
	private String text = "";
	private boolean textEllipsized = false;
	private String ellipsizedText = "";
	/**
	 * Set by setText, setLabelLocation and ellipsizeText, and consumed by onUpdate.
	 */
	private boolean textDirty = false;
	private float resolution = 32; // pixels per 1m

	// 0 - on left, 1 - on right, 2 - on top, 3 - on bottom
	private byte labelLocation = 3;

	/**
	 * -1000 marks the label bounds as not yet computed. ellipsizeText returns early until
	 * updateSize has run with a sprite set.
	 */
	private float labelMinX = -1000;
	private float labelMaxX = -1000;
	/**
	 * Used only for measuring in ellipsizeText. drawTextBitmap runs on another thread and builds
	 * its own paint.
	 */
	private final TextPaint textPaint = new TextPaint();

	public SpriteWithLabelControl() {
		super();
		textPaint.setAntiAlias(true);
	}

	@Override
	public void init() {
		super.init();
		texture = new SharedTexture();
		mesh.setSharedTexture(0, texture);
		setMesh(mesh);
	}

	@Override
	public void dismiss() {
		sprite = null;
		if (texture != null) {
			texture.deleteTexture();
			texture = null;
		}
		mesh.setSharedTexture(null);
		mesh.setSharedTexture(1, null);

		super.dismiss();
	}

	@Override
	public void updateSize() {
		super.updateSize();

		if (sprite != null) {
			float w = getWidth(), h = getHeight();
			final ControlLabelBounds boundsHorizontal, boundsVertical;
			// Left and right labels split the width between sprite and label and center both
			// vertically. Top and bottom labels split the height and center horizontally. The
			// boolean is true when the label follows the sprite, which is on the right or at the
			// bottom.
			if (labelLocation == 0 || labelLocation == 1) {
				boundsHorizontal = ControlLabelBounds.withLabel(w, imageWidth, textWidth, textPadding, labelLocation == 1);
				boundsVertical = ControlLabelBounds.centered(h, imageHeight, textHeight);
			} else {
				boundsVertical = ControlLabelBounds.withLabel(h, imageHeight, textHeight, textPadding, labelLocation == 3);
				boundsHorizontal = ControlLabelBounds.centered(w, imageWidth, textWidth);

			}
			float spriteMinX = boundsHorizontal.getSpriteMin();
			float spriteMaxX = boundsHorizontal.getSpriteMax();
			labelMinX = boundsHorizontal.getLabelMin();
			labelMaxX = boundsHorizontal.getLabelMax();

			float spriteMinY = boundsVertical.getSpriteMin();
			float spriteMaxY = boundsVertical.getSpriteMax();
			float labelMinY = boundsVertical.getLabelMin();
			float labelMaxY = boundsVertical.getLabelMax();

			sprite.setSize(spriteMaxX - spriteMinX, spriteMaxY - spriteMinY);

			// Holds two quads of four xyz vertices. The first 12 floats are the label quad, and
			// sprite.getVertices fills the rest from index 12, starting at the sprite's minimum
			// corner.
			float[] vertices = new float[3 * 4 * 2];
			vertices[0] = labelMinX;
			vertices[1] = labelMinY;
			vertices[2] = 0;

			vertices[3] = labelMinX;
			vertices[4] = labelMaxY;
			vertices[5] = 0;

			vertices[6] = labelMaxX;
			vertices[7] = labelMinY;
			vertices[8] = 0;


			vertices[9] = labelMaxX;
			vertices[10] = labelMaxY;
			vertices[11] = 0;
			sprite.getVertices(vertices, 12, spriteMinX, spriteMinY);
			mesh.setVertices(vertices);

			// The third UV value is 0 on the label quad and 1 on the sprite quad, matching the
			// texture slots 0 and 1 that the mesh is given in init and setSprite.
			mesh.setUvSize(3);

			float[] uv = new float[3 * 4 * 2];
			uv[0] = 0;
			uv[1] = 0;
			uv[2] = 0;

			uv[3] = 0;
			uv[4] = 1;
			uv[5] = 0;

			uv[6] = 1;
			uv[7] = 0;
			uv[8] = 0;


			uv[9] = 1;
			uv[10] = 1;
			uv[11] = 0;

			uv[12] = 0;
			uv[13] = 0;
			uv[14] = 1;

			uv[15] = 0;
			uv[16] = 1;
			uv[17] = 1;


			uv[18] = 1;
			uv[19] = 0;
			uv[20] = 1;


			uv[21] = 1;
			uv[22] = 1;
			uv[23] = 1;

			// Passes index 12 and the UV size 3 so the sprite can supply the coordinates of its
			// own quad.
			sprite.getUV(uv, 12, 3);
			mesh.setUV(uv);

			// Indices 0-3 form the label quad and 4-7 form the sprite quad. The repeated 3 and 4
			// make zero-area triangles that join the two quads in one strip.
			short[] indices = new short[10];
			indices[0] = (short) 0;
			indices[1] = (short) 1;
			indices[2] = (short) 2;
			indices[3] = (short) 3;
			indices[4] = (short) 3;

			indices[5] = (short) 4;
			indices[6] = (short) 4;
			indices[7] = (short) 5;
			indices[8] = (short) 6;
			indices[9] = (short) 7;
			mesh.setIndices(indices);

			// The label width may have changed, so the text is fitted again.
			ellipsizeText();
		} else {
			mesh.setUV(null);
			mesh.setIndices(null);
			mesh.setVertices(null);
		}

	}

	@Override
	public void onUpdate(long elapsedTime) {
		super.onUpdate(elapsedTime);
		// The flag is cleared before the thread starts, so each change starts one thread. A hidden
		// control keeps the flag until it becomes visible.
		if (textDirty && isVisible()) {
			textDirty = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						drawTextBitmap();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public float getTextHeight() {
		return textHeight;
	}

	public void setTextSize(float textWidth, float textHeight) {
		setTextWidth(textWidth);
		setTextHeight(textHeight);
	}

	public void setTextWidth(float textWidth) {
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

	public void setTextPadding(float padding) {
		if (this.textPadding != padding) {
			this.textPadding = padding;
			invalidateSize();
		}
	}

	/**
	 * The value is stored as pixels per meter.
	 */
	public void setResolution(float textureSize) {
		if (this.resolution != textureSize) {
			this.resolution = textureSize;
			invalidateSize();
		}
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * The new color appears only at the next bitmap redraw.
	 */
	public void setTextColor(int color) {
		this.textColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public String getText() {
		return text;
	}

	public void setText(String title) {
		this.text = title;
		ellipsizeText();
		textDirty = true;
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
		// Binds the sprite's texture to slot 1, or clears the slot for a null sprite, then
		// rebuilds the geometry right away.
		mesh.setSharedTexture(1, sprite == null ? null : sprite.getSharedTexture());
		updateSize();
	}

	public byte getLabelLocation() {
		return labelLocation;
	}

	public void setLabelLocation(byte labelLocation) {
		if (labelLocation != 0 && labelLocation != 1
				&& labelLocation != 2 && labelLocation != 3)
			throw new IllegalArgumentException("labelLocation isn't correct."
					+ "\nValid values are ON_LEFT, ON_RIGHT, ON_TOP or ON_BOTTOM");
		if (this.labelLocation != labelLocation) {
			this.labelLocation = labelLocation;
			invalidateSize();
			// Text alignment in the bitmap depends on the location, so the bitmap is redrawn.
			textDirty = true;
		}
	}

	private void ellipsizeText() {
		// Both bounds still hold -1000 until updateSize has run with a sprite.
		if (labelMinX < -999 && labelMaxX < -999) {
			return;
		}
		// With a label 3 m wide and 32 px/m, the field is 96 px. A textHeight of 1 gives a 32 px
		// font.
		float fieldWidth = (labelMaxX - labelMinX) * resolution;
		int fontSize = (int) (resolution * textHeight + 0.5f);
		textPaint.setTextSize(fontSize);
		ellipsizedText = (!TextUtils.isEmpty(text))
				? TextUtils.ellipsize(text, textPaint, fieldWidth, TextUtils.TruncateAt.END).toString()
				: "";
		// Here a truncated text, or one that fits again, forces a redraw. setText marks it dirty anyway.
		boolean wasEllipsized = textEllipsized;
		textEllipsized = !TextUtils.equals(text, ellipsizedText);
		if (textEllipsized || wasEllipsized) {
			textDirty = true;
		}
	}

	private void drawTextBitmap() {
		if (texture == null) {
			return;
		}
		if (TextUtils.isEmpty(text)) {
			texture.setBitmap(null);
			return;
		}

		String textToDraw = (textEllipsized) ? ellipsizedText : text;
		// With textWidth 2.5 and resolution 32, the width is 80.5 + 0.5, truncated to 81.
		int width = (int) (resolution * ((textWidth > 0) ? textWidth : getWidth()) + 0.5f);
		int height = (int) (resolution * textHeight + 0.5f);

		final TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(height);

		Rect textBounds = new Rect();
		textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);
		textPaint.setColor(textColor);

		float lineHeight = textPaint.descent() - textPaint.ascent();
		// Both sides are clamped to at least 1 so that createBitmap gets a positive size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_4444);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);
		float x;

		// Centers the line box (descent minus ascent, held in lineHeight) in the bitmap.
		// Ascent -30, descent 8 and height 32 give an offset of 3 and a baseline y of 27.
		float y = (lineHeight - height) / 2;
		y = -textPaint.ascent() - y;
		// A label on the left is right-aligned, a label on the right is left-aligned, and top or
		// bottom labels are centered. Width 96 with text bounds 60 centers at x = 18.
		if (labelLocation == 0) {
			x = (float) width - textBounds.width();
		} else if (labelLocation == 1) {
			x = 0;
		} else {
			x = ((float) width - textBounds.width()) / 2;
		}

		canvas.drawText(textToDraw, x, y, textPaint);

		texture.setBitmap(bitmap, true);
	}

}
