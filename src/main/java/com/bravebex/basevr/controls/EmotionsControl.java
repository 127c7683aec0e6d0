/*
 * Shows a row of emotion icons, with optional labels above them, and reports which icon the gaze
 * ray points at. setEmotions stores the entries and builds a table from slot to entry. updateSize
 * rebuilds the icon strip mesh, and also the label mesh when text is enabled. onDraw draws both
 * meshes with the control's transform. setTexts marks the labels dirty, and the next onUpdate
 * while visible renders them into one shared bitmap on a separate thread.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class EmotionsControl extends Control {
	private Mesh spriteMesh = new Mesh();
	private Mesh textMesh = new Mesh();

	/**
	 * Side of each square icon and height of the icon band, in the same units as getWidth.
	 * setSpriteSize keeps it at 0.1 or more.
	 */
	private float spriteSize = 0.7f;
	private float spriteSpace = 0f;
    private EmotionInfo[] emotions = null;
    /**
     * Maps a slot (an entry's orderIndex) to that entry's position in emotions. It is null when
     * the sprites use more than one texture, and then isLookingAtObject never reports a hit.
     */
    private int[] indexByOrder = null;
	private SceneManager sceneManager = null;
	private boolean textEnabled = false;
	private Paint textPaint = null;
	private Rect[] textBounds = null;
	private SharedTexture textTexture = null;
	/**
	 * Set by setTexts and cleared by onUpdate, which then re-renders the label bitmap.
	 */
	private boolean textDirty = false;
	/**
	 * Pixels per world unit. It sets the font size together with textScale and turns label pixel
	 * widths back into quad widths.
	 */
	private float resolution = 25f;
	private float textPadding = 1f;
	/**
	 * Height of the label band in world units, computed by setTextPadding.
	 */
	private float textScale = 1f;
	private int textColor = Color.TRANSPARENT;
	private int backgroundColor = Color.TRANSPARENT;
	private final BravebexContext context;

	public EmotionsControl(@NonNull final BravebexContext context) {
		super();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textTexture = new SharedTexture();
		this.context = context;
		sceneManager = context.getSceneManager();
	}

	// Renders all labels side by side into a single bitmap used as the text texture.
	private synchronized void renderTextBitmap() {
		if (emotions == null) {
			return;
		}
		// A Rect is made for every entry, null ones included, so textBounds indexes line up with
		// emotions for buildTextMesh.
		textBounds = new Rect[emotions.length];

		// With textScale 0.7 and resolution 25, labels are drawn at 17 px, and the bitmap is 17 px
		// high.
		final int fontSize = (int) (textScale * resolution);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(textColor);

		int width = 0;
		for (int i = 0; i < emotions.length; i++) {

			textBounds[i] = new Rect();
			if (emotions[i] == null) {
				continue;
			}

			if (emotions[i].label == null) {
				emotions[i].label = "";
			}
			textPaint.getTextBounds(emotions[i].label, 0, emotions[i].label.length(), textBounds[i]);
			// Labels are packed left to right with no gap, so the bitmap width is the sum of every
			// label's right bound.
			width += textBounds[i].right;
		}

		// If every label is empty, the width is 0 and Bitmap.createBitmap throws; the catch in
		// onUpdate takes that exception.
		final Bitmap bitmap = Bitmap.createBitmap(width, fontSize, Bitmap.Config.ARGB_4444);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);

		int x = 0;
		for (int i = 0; i < emotions.length; i++) {
			if (emotions[i] == null) {
				continue;
			}
			float textHeight = textPaint.descent() - textPaint.ascent();
			float textOffset = (fontSize - textHeight) / 2;
			// Centres the line box inside the bitmap height. For example, with ascent -14, descent
			// 4 and fontSize 17: height 18, offset -0.5, baseline 13.5.
			float baseline = -textPaint.ascent() + textOffset;

			canvas.drawText(emotions[i].label, x, baseline, textPaint);
			x += textBounds[i].right;
		}

		textTexture.setBitmap(bitmap, true);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void onUpdate(final long deltaTime) {
		super.onUpdate(deltaTime);
		if (textDirty && isVisible()) {
			textDirty = false;
			// The bitmap is built off the render loop. renderTextBitmap and buildTextMesh are both
			// synchronized on this control, so textBounds is not replaced while a mesh is being
			// built from it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						renderTextBitmap();
						invalidateSize();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Builds one textured quad per visible entry that has a normal sprite, and joins the quads
	 * into a single triangle strip.
	 */
	private void buildSpriteMesh() {
		final float sizeX = getWidth();
		final float sizeY = spriteSize;

		if (emotions == null || emotions.length <= 0 || sizeX <= 0 || sizeY <= 0) {
			spriteMesh.setUV(null);
			spriteMesh.setIndices(null);
			spriteMesh.setVertices(null);
			return;
		}
		for (final EmotionInfo emotion : emotions) {
			if (emotion != null && emotion.normalSprite != null) {
				// The whole strip is drawn with one texture, taken from the first entry that has a
				// normal sprite.
				spriteMesh.setSharedTexture(emotion.normalSprite.getSharedTexture());
				break;
			}
		}

		// Number of icons that fit in the width. For example, width 3.0, size 0.7 and space 0.1
		// give 3.1 / 0.8 = 3.875, so 3, capped at the number of entries. Only the first count
		// array entries are considered.
		int count = (int) ((sizeX + spriteSpace) / (spriteSize + spriteSpace));
		count = Math.min(count, emotions.length);

		int emptyCount = 0;
		for (int i = 0; i < count; i++) {
			if (emotions[i] != null && emotions[i].normalSprite != null) {
				continue;
			}
			emptyCount++;
		}
		final int filledCount = count - emptyCount;
		if (filledCount == 0) {
			return;
		}
		final float[] vertices = new float[filledCount * 12];
		final float[] uv = new float[filledCount * 8];
		// Each quad has 4 indices, and each join between quads adds 2 more. Three quads give 12 +
		// 4 = 16.
		final short[] indices = new short[filledCount * 4 + 2 * (filledCount - 1)];

		int pv = 0;
		int pu = 0;
		int indexPosition = 0;
		int t = 0;

		for (int i = 0; i < count; i++) {
			if (emotions[i] == null || emotions[i].normalSprite == null) {
				continue;
			}
			final Sprite spriteFirst = emotions[i].normalSprite;
			Sprite spriteSecond;

			// The active sprite is used only when it exists and equalsTexture reports it shares
			// the normal sprite's texture; otherwise the normal sprite stands in for both states.
			if (emotions[i].activeSprite == null || !emotions[i].normalSprite.equalsTexture(emotions[i].activeSprite)) {
				spriteSecond = emotions[i].normalSprite;
			} else {
				spriteSecond = emotions[i].activeSprite;
			}

			if (spriteFirst == null) {
				continue;
			}
			spriteFirst.setSize(spriteSize, spriteSize);
			spriteSecond.setSize(spriteSize, spriteSize);

			if (emotions[i].isActive) {
				// Quads are placed by orderIndex, not by array position, so slot n starts at n *
				// (spriteSize + spriteSpace).
				spriteSecond.getVertices(vertices, pv, (spriteSize + spriteSpace) * emotions[i].orderIndex, 0);
				spriteSecond.getUV(uv, pu);
			} else {
				spriteFirst.getVertices(vertices, pv, (spriteSize + spriteSpace) * emotions[i].orderIndex, 0);
				spriteFirst.getUV(uv, pu);
			}

			// degenerate triangles join consecutive quads into one strip
			if (indexPosition > 0) {
				indices[indexPosition++] = (short) (t - 1);
				indices[indexPosition++] = (short) t;
			}
			for (int m = 0; m < 4; m++) {
				indices[indexPosition++] = (short) t;
				t++;
			}

			pv += 12;
			pu += 8;
		}

		spriteMesh.setVertices(vertices);
		spriteMesh.setUV(uv);
		// Two floats per UV coordinate.
		spriteMesh.setUvSize(2);
		spriteMesh.setIndices(indices);
	}

	@Override
	public void updateSize() {
		super.updateSize();
		// The sprite strip is rebuilt on every size change; the label mesh is rebuilt only when
		// text is enabled.
		buildSpriteMesh();
		if (textEnabled) {
			buildTextMesh();
		}
	}

	/**
	 * Builds one quad per label, centred over slot i and spanning from spriteSize + textPadding up
	 * to the control height. Each quad samples its own horizontal slice of the shared label
	 * bitmap.
	 */
	private synchronized void buildTextMesh() {
		float sizeX = getWidth();
		float sizeY = getHeight();

		if (emotions == null || textBounds == null || textBounds.length <= 0 || sizeX <= 0 || sizeY <= 0) {
			textMesh.setUV(null);
			textMesh.setIndices(null);
			textMesh.setVertices(null);
			return;
		}
		textMesh.setSharedTexture(textTexture);

		float xPos = spriteSize / 2;
		final float step = spriteSize + spriteSpace;

		final float[] vertices = new float[textBounds.length * 12];
		final float[] uv = new float[textBounds.length * 8];
		final short[] indices = new short[textBounds.length * 4 + 2 * (textBounds.length - 1)];

		int pv = 0;
		int pu = 0;

		int t = 0;
		int indexPosition = 0;
		float textOffsetWidth = 0f;
		float uvStart = 0f;
		float kf;

		for (int i = 0; i < textBounds.length; i++) {
			// A label's width in world units is its pixel width divided by resolution; for
			// example, 50 px at 25 px per unit gives 2.0.
			kf = textBounds[i].right / resolution;

			vertices[pv++] = xPos - kf / 2f;
			vertices[pv++] = spriteSize + textPadding;
			vertices[pv++] = 0;

			vertices[pv++] = xPos - kf / 2f;
			vertices[pv++] = sizeY;
			vertices[pv++] = 0;

			vertices[pv++] = xPos + kf / 2f;
			vertices[pv++] = spriteSize + textPadding;
			vertices[pv++] = 0;

			vertices[pv++] = xPos + kf / 2f;
			vertices[pv++] = sizeY;
			vertices[pv++] = 0;

			// The end of the UV slice is the cumulative pixel width divided by the texture width.
			// Labels 50 and 30 px wide in an 80 px texture map to u 0 to 0.625 and 0.625 to 1.
			kf = ((float) textBounds[i].right + textOffsetWidth) / textTexture.getWidth();

			uv[pu++] = uvStart;
			uv[pu++] = 0;
			uv[pu++] = uvStart;
			uv[pu++] = 1;
			uv[pu++] = kf;
			uv[pu++] = 0;
			uv[pu++] = kf;
			uv[pu++] = 1;

			if (indexPosition > 0) {
				indices[indexPosition++] = (short) (t - 1);
				indices[indexPosition++] = (short) t;
			}
			for (int m = 0; m < 4; m++) {
				indices[indexPosition++] = (short) t;
				t++;
			}

			xPos += step;
			textOffsetWidth += textBounds[i].right;
			uvStart = kf;
		}


		textMesh.setUV(uv);
		textMesh.setIndices(indices);
		textMesh.setVertices(vertices);
	}

	public void setSpriteSize(final float spriteSize) {
		// Sizes below 0.1 are raised to 0.1.
		this.spriteSize = Math.max(0.1f, spriteSize);
	}

	public void setSpriteSpace(final float spriteSpace) {
		this.spriteSpace = spriteSpace;
	}

	@Override
	public boolean isLookingAtObject(final float[] transform, final Ray ray) {
		if (!isFocusable() || !isVisible() || transform == null) {
			return false;
		}

		// The intersection's x and y are scaled by width and height to get local coordinates; a
		// negative z means no hit.
		final Vector3d intersectPoint = getCursorPosition(transform, ray);
		if (intersectPoint.z >= 0) {
			final double positionX = intersectPoint.x * getWidth();
			final double positionY = intersectPoint.y * getHeight();

			// Slot under the cursor. For example, size 0.7, space 0.1 and x 1.0 give slot 1, whose
			// centre is at 0.8 + 0.35 = 1.15, so the x offset from the centre is -0.15.
			final int position = (int) (positionX / (spriteSize + spriteSpace));

			final double r = spriteSize / 2;
			final double positionXHalf = positionX - ((spriteSize + spriteSpace) * position + spriteSize / 2);

			// A hit needs a slot table, a slot in range, and a point within spriteSize / 2 of the
			// icon centre, which sits at height spriteSize / 2.
			if (indexByOrder != null && position >= 0 && position < indexByOrder.length
					&& isInsideCircle(positionXHalf, positionY - spriteSize / 2, r)) {
				// The inherited uid takes the entry's array index. Autoclick progress restarts
				// only when the target changes, so holding gaze on one icon keeps its progress.
				if (uid != indexByOrder[position]) {
					uid = indexByOrder[position];
					if (sceneManager != null) {
						sceneManager.restartAutoclickProgress();
					}
				}
				return true;
			}
		}
		uid = -1;
		return false;
	}

	private boolean isInsideCircle(final double x, final double y, final double r) {
		return Math.pow(x, 2) + Math.pow(y, 2) <= r * r;
	}

    /**
     * Returns false when any entry's normal and active textures differ, or when two checked
     * entries use different textures. Entries missing either sprite are skipped, and an empty or
     * null array counts as shared.
     */
    private boolean sharesSingleTexture(final EmotionInfo[] emotions) {
        if (emotions == null || emotions.length == 0) {
            return true;
        }

        int lastTextureId = -1;
        int currentTextureId;
        for (final EmotionInfo emotionInfo : emotions) {
            if (emotionInfo == null || emotionInfo.normalSprite == null || emotionInfo.activeSprite == null) {
                continue;
            }

            currentTextureId = emotionInfo.normalSprite.getSharedTexture().getTextureId();
            if (currentTextureId != emotionInfo.activeSprite.getSharedTexture().getTextureId()
                    || currentTextureId != lastTextureId && lastTextureId != -1) {
                return false;
            }
            lastTextureId = currentTextureId;
        }
        return true;
    }

	public void setEmotions(final EmotionInfo[] emotions) {
        this.emotions = emotions;
        if (this.emotions == null) {
            return;
        }
        // When the sprites use more than one texture, no slot table is kept.
        if (!sharesSingleTexture(emotions)) {
            indexByOrder = null;
            return;
        }
        // Every entry must be non-null and have an orderIndex from 0 to length - 1; otherwise this
        // loop throws. If two entries share an orderIndex, the later one takes the slot.
        indexByOrder = new int[emotions.length];
        for (int i = 0; i < emotions.length; i++) {
            indexByOrder[this.emotions[i].orderIndex] = i;
        }
	}

	/**
	 * The position is an array index, not an orderIndex. Values outside the array are ignored.
	 */
	public void setActiveEmotion(final int position, final boolean isActive) {
		if (emotions != null && position < emotions.length && position >= 0) {
			emotions[position].isActive = isActive;
		}
	}

    public boolean getIsActive(final int position) {
        if (emotions != null && position < emotions.length && position >= 0) {
            return emotions[position].isActive;
        }
        return false;
    }

	public void setActiveEmotions(final boolean[] positions) {
		if (emotions == null || positions == null) {
			return;
		}
		final int count = Math.min(emotions.length, positions.length);

		for (int i = 0; i < count; i++) {
			emotions[i].isActive = positions[i];
		}
	}

	public boolean[] getActiveEmotions() {
		if (emotions == null) {
			return null;
		}
		boolean[] result = new boolean[emotions.length];
		for (int i = 0; i < emotions.length; i++) {
			// Null entries report as inactive.
			result[i] = emotions[i] != null && emotions[i].isActive;
		}
		return result;
	}

	/**
	 * Clears both the active flag and the label of every non-null entry.
	 */
	public void clearActive() {
		if (emotions == null) {
			return;
		}
		for (final EmotionInfo emotion : emotions) {
			if (emotion == null) {
				continue;
			}
			emotion.isActive = false;
			emotion.label = "";
		}
	}

	public void setResolution(final float resolution) {
		if (this.resolution != resolution) {
			this.resolution = resolution;
			invalidateSize();
		}
	}

	public void setTexts(final String[] texts) {
		if (emotions == null || texts == null) {
			return;
		}

		final int count = Math.min(emotions.length, texts.length);

		for (int i = 0; i < count; i++) {
			emotions[i].label = texts[i] == null ? "" : texts[i];
		}
		// The bitmap and label mesh are rebuilt on the next onUpdate while the control is visible.
		textDirty = true;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void onDraw(@NonNull final GlEngine glEngine, @NonNull final float[] view, @NonNull final float[] headView,
					   @NonNull final float[] perspective, final int eye) {
		super.onDraw(glEngine, view, headView, perspective, eye);
		// Nothing is drawn until both meshes report their textures ready, even when text is
		// disabled.
		if (spriteMesh == null || !isVisible() || spriteMesh.isTextureWaiting()) {
			return;
		}

		if (textMesh == null || !isVisible() || textMesh.isTextureWaiting()) {
			return;
		}

		spriteMesh.update();
		textMesh.update();
		calcModelViewProjection(view, perspective, eye);

		// Updating the meshes and computing the matrix come before this test, so the test uses the
		// current frame's transform.
		if (getVisibilityTestResult(eye) == VISIBILITY_INVISIBLE) {
			return;
		}

		spriteMesh.setAlpha(getAlpha());
		glEngine.drawMesh(modelViewProjection, spriteMesh);

		if (textEnabled) {
			textMesh.setAlpha(getAlpha());
			glEngine.drawMesh(modelViewProjection, textMesh);
		}
	}

	@Override
	public void dismiss() {
		if (spriteMesh != null) {
			spriteMesh.destroy();
		}
		if (textMesh != null) {
			textMesh.destroy();
		}
		super.dismiss();
	}

	public void setTextPadding(final float textPadding) {
		this.textPadding = Math.max(0f, textPadding);
		// The label band gets whatever height is left above the icons and the padding. For
		// example, height 1.5, padding 0.1 and size 0.7 give 0.7. The value is computed from the
		// height at the time of the call.
		textScale = Math.max(0f, getHeight() - textPadding - spriteSize);
	}

	public void setEnableText(final boolean value) {
		textEnabled = value;
	}

	/**
	 * Holds one icon's sprites, its slot in the row (orderIndex), its active state and its label.
	 */
	public static class EmotionInfo {
		public Sprite normalSprite = null;
		public Sprite activeSprite = null;
		public int orderIndex = 0;
		public boolean isActive = false;
		public String label = "";

		public EmotionInfo() {}

		public EmotionInfo(final Sprite normalSprite, final Sprite activeSprite,
						   final int orderIndex, final boolean isActive) {
			this.normalSprite = normalSprite;
			this.activeSprite = activeSprite;
			this.orderIndex = orderIndex;
			this.isActive = isActive;
		}

		public EmotionInfo(final Sprite normalSprite, final Sprite activeSprite,
						   final int orderIndex, final boolean isActive, final String label) {
			this.normalSprite = normalSprite;
			this.activeSprite = activeSprite;
			this.orderIndex = orderIndex;
			this.isActive = isActive;
			this.label = label;
		}
	}
}
