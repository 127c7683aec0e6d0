/*
 * Shows a row of tab titles across the top of a frame, with one content control per tab below it,
 * and only the selected tab's content is visible. A background thread renders the titles by laying
 * out an inflated template view for each title, normal and pressed, into one texture of two rows.
 * updateSize builds a mesh with a normal and a highlighted quad per tab and one index strip per
 * possible selection, so setIndex only switches the strip range the mesh draws. isLookingAtObject
 * tracks which tab the gaze is over, and click selects that tab and notifies the listener. init
 * must run before titles render, since it inflates the template.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.Arrays;

public class TabbedFragment extends FrameLayout {
	/**
	 * Draws the tab quads, textured from titlesTexture.
	 */
	private Mesh tabsMesh = new Mesh();
	/**
	 * Exists only while component 3 of backgroundColor is above zero.
	 */
	private Mesh backgroundMesh = null;
	private MeshBuilder meshBuilder = new MeshBuilder();
	private SharedTexture titlesTexture = new SharedTexture();
	/**
	 * The layout must contain a TextView with the id title.
	 */
	private int layoutId = R.layout.simple_tab_item;
	private View tabTemplateView = null;
	/**
	 * 0 keeps the layout's own text size. Any other value is applied in pixels.
	 */
	private float textSize = 0;

	private float tabsHeight = 3,
		resolution = 32; // pixels per 1m;
	private int currentIndex = 0;
	/**
	 * For each selectable tab, the length and start of its strip in the index buffer. These stay
	 * null until updateSize runs with titles.
	 */
	private int[] indicesCounts = null;
	private int[] indicesOffsets = null;
	private ArrayList<String> titles = new ArrayList<>();
	private OnTabsListener listener = null;

	private boolean textureDirty = false;
	/**
	 * Serialises renderTabTitles threads, which all share the one template view.
	 */
	private final Object renderLock = new Object();
	private int backgroundColor = 0xB21F1F1F;
	/**
	 * The tab whose content is currently shown. hoveredIndex is -1 when no tab is under the
	 * cursor.
	 */
	private int visibleIndex = 0;
	private int hoveredIndex = -1;
	/**
	 * Insets of the tab bar, in the same units as the control's size.
	 */
	private RectF tabsPaddings = new RectF();

	protected ArrayList<TabFragmentContent> tabsContent = new ArrayList<>();
	private static final String TAG = "TabbedFragment";

	public TabbedFragment(@NonNull BravebexContext bravebexContext) {
		super(bravebexContext);
	}

	@Override
	public void init() {
		super.init();

		setClickable(true);
		setFocusable(true);
		setClickableBackground(true);
		tabsMesh.setSharedTexture(titlesTexture);
		createTabView();
	}

	@Override
	public void updateSize() {
		super.updateSize();
		final float w = getWidth(), h = getHeight();
		// The tab bar is never taller than the control.
		final float tabMeshHeight = Math.min(tabsHeight, h);

		// Builds or reuses a rectangle mesh of the full control size. When the color no longer
		// qualifies, an existing mesh is destroyed.
		if (Utilities.getColorComponent(backgroundColor, 3) > 0) {
			if (backgroundMesh == null) {
				backgroundMesh = new Mesh();
				meshBuilder.setMesh(backgroundMesh);
			}
			meshBuilder.setColor(backgroundColor);
			meshBuilder.setSize(w, h);
			meshBuilder.buildRectangle();
		} else if (backgroundMesh != null) {
			meshBuilder.setMesh(null);
			backgroundMesh.destroy();
			backgroundMesh = null;
		}

		// Geometry is built only with titles and a positive size. Otherwise it is cleared and the
		// tabs draw nothing.
		if (!titles.isEmpty() && w > 0 && tabMeshHeight > 0) {
			int tabCount = titles.size();
			indicesCounts = new int[tabCount];
			indicesOffsets = new int[tabCount];
			// Holds 2n quads. Normal quads use vertex indices 0 to 4n-1, and highlighted quads
			// start at 4n with the same positions.
			float[] vertices = new float[3 * 4 * tabCount * 2],
				uvs = new float[2 * 4 * tabCount * 2];

			// Each of the n strips holds 4n indices plus at most 4 degenerate ones. For n=3 this
			// bound is 48.
			short[] indices = new short[4 * tabCount * tabCount + 4 * tabCount];

			int vCount = 0, iCount = 0, uvCount = 0;

			// Three tabs over 6 m with no padding are each 2 m wide.
			float tabW = (w - tabsPaddings.left - tabsPaddings.right) / tabCount;
			float textureV0 = 0, textureV1 = 1;
			float y0uv = 0, y1uv = 0;
			float y0 = tabsPaddings.top, y1 = tabMeshHeight - tabsPaddings.bottom;
			float x0 = tabsPaddings.left, x1;
			// first row of the texture holds normal titles, second row the highlighted ones
			for (int row = 0; row < 2; row++) {
				y0uv = y1uv;
				// The v bounds move on for each row, matching renderTabTitles, which puts normal
				// titles above highlighted ones.
				y1uv = Utilities.interpolate(row + 1, 0, 2, 0f, 1f);
				x0 = tabsPaddings.left;
				textureV0 = 0;
				for (int i = 0; i < tabCount; i++) {
					// Tab i samples slice i of n along u, the same slice renderTabTitles draws
					// into.
					textureV1 = Utilities.interpolate(i + 1, 0, tabCount, 0f, 1f);
					vertices[vCount++] = x0;
					vertices[vCount++] = y0;
					vertices[vCount++] = 0;

					vertices[vCount++] = x0;
					vertices[vCount++] = y1;
					vertices[vCount++] = 0;

					// Adjacent quads share an edge, so one strip runs through them without extra
					// indices.
					vertices[vCount++] = x1 = x0 + tabW;
					vertices[vCount++] = y0;
					vertices[vCount++] = 0;

					vertices[vCount++] = x1;
					vertices[vCount++] = y1;
					vertices[vCount++] = 0;

					x0 = x1;

					uvs[uvCount++] = textureV0;
					uvs[uvCount++] = y0uv;
					uvs[uvCount++] = textureV0;
					uvs[uvCount++] = y1uv;

					uvs[uvCount++] = textureV1;
					uvs[uvCount++] = y0uv;


					uvs[uvCount++] = textureV1;
					uvs[uvCount++] = y1uv;

					textureV0 = textureV1;
				}
			}
			// one triangle strip per selected tab; degenerate indices join the highlighted quad
			for (int i = 0; i < tabCount; i++) {
				indicesOffsets[i] = iCount;
				boolean addDegenerate = false;
				for (int j = 0; j < tabCount; j++) {
					// For n=3 and tab 1 selected, the strip is
					// 0,1,2,3,3,16,16,17,18,19,19,8,8,9,10,11, which is 16 indices. Tabs 0 and 2
					// each need 14.
					if (i == j && j > 0) {
						indices[iCount] = indices[iCount - 1];
						iCount++;
					}
					int idx1 = j * 4;
					boolean tabHighlighted = false;
					if (i == j) {
						idx1 += 4 * tabCount;
						if (j > 0) {
							addDegenerate = true;
						}
						if (j < tabCount - 1) {
							tabHighlighted = true;
						}
					}
					if (addDegenerate) {
						indices[iCount++] = (short) idx1;
						addDegenerate = false;
					}
					indices[iCount++] = (short) idx1;
					indices[iCount++] = (short) (idx1 + 1);
					indices[iCount++] = (short) (idx1 + 2);
					indices[iCount++] = (short) (idx1 + 3);
					if (tabHighlighted) {
						indices[iCount++] = (short) (idx1 + 3);
						addDegenerate = true;
					}
				}
				indicesCounts[i] = iCount - indicesOffsets[i];
			}

			tabsMesh.setUV(uvs);
			// Trimmed to the length actually written.
			tabsMesh.setIndices(Arrays.copyOf(indices, iCount));
			tabsMesh.setVertices(vertices);
			// Draws the strip of the current tab.
			tabsMesh.setIndicesCount(indicesCounts[currentIndex]);
			tabsMesh.setIndicesOffset(indicesOffsets[currentIndex]);

		} else {
			tabsMesh.setUV(null);
			tabsMesh.setIndices(null);
			tabsMesh.setVertices(null);
		}
	}

	@Override
	public void onUpdate(long elapsedTime) {
		super.onUpdate(elapsedTime);
		// Rendering waits for visibility and a positive size. The flag is cleared before the
		// thread starts, so one change starts one thread.
		if (textureDirty && isVisible() && getWidth() > 0 && getHeight() > 0) {
			textureDirty = false;


			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (renderLock) {
							renderTabTitles();
						}
					} catch (Exception e) {
						FdLog.e(TAG, e);
						textureDirty = false;
					}
				}
			}).start();

		}
	}

	@Override
	public boolean isClickableBackground() {
		// The background counts as clickable only while a tab is hovered.
		return super.isClickableBackground() && hoveredIndex >= 0;
	}

	@Override
	public boolean isLookingAtObject(float[] parentModelMatrix, @NonNull Ray ray) {
		final boolean lookingAtObject = super.isLookingAtObject(parentModelMatrix, ray);
		int indexNew = -1;
		// The cursor is compared in coordinates normalised by the control's size, and only inside
		// the band of the tab bar.
		if (!titles.isEmpty() && cursor.z == 0) {
			final float w = getWidth(), h = getHeight();
			if ((tabsPaddings.top <= 0 || cursor.y >= tabsPaddings.top / h)
				&& cursor.y < (tabsPaddings.bottom <= 0 ? tabsHeight : tabsHeight - tabsPaddings.bottom) / h) {

				// Negative paddings count as none.
				final float minX = tabsPaddings.left >= 0 ? tabsPaddings.left / w : 0, maxX = tabsPaddings.right >= 0 ? (w - tabsPaddings.right) / w : 1;

				// With w 6, no padding and 3 tabs, cursor.x 0.5 maps to 1.5, which truncates to 1.
				// cursor.x exactly at maxX gives 3, which click rejects as out of range.
				indexNew = (int) mapToRange((float) cursor.x,
					minX, maxX,
					0, titles.size(), -1);
			}
		}
		// Moving to another tab, or off the tabs, restarts the autoclick progress.
		if (hoveredIndex != indexNew) {
			final SceneManager sceneManager = getSceneManager();
			if (sceneManager != null) {
				sceneManager.restartAutoclickProgress();
			}
			hoveredIndex = indexNew;
		}
		return lookingAtObject;
	}

	@Override
	public void click() {
		if (isClickableBackground()) {
			if (hoveredIndex >= 0 && hoveredIndex < titles.size()) {

				setIndex(hoveredIndex);
				if (listener != null) {
					// The listener also fires when the clicked tab is already selected, because
					// setIndex then does nothing.
					listener.OnTabChanged(TabbedFragment.this, currentIndex);
				}
			}
		}
		super.click();
	}

	@Override
	public void dismiss() {
		if (tabsMesh != null) {
			tabsMesh.destroy();
		}
		if (backgroundMesh != null) {
			backgroundMesh.destroy();
		}
		super.dismiss();
	}

	@Override
	public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
		// A pending size change is applied before anything is drawn.
		if (isSizeChanged()) {
			setSizeChanged(false);
			updateSize();
		}
		if (!isVisible()) {
			return;
		}
		calcModelViewProjection(view, perspective, eye);
		if (getVisibilityTestResult(eye) == VISIBILITY_INVISIBLE) {
			return;
		}

		float alpha = getAlpha();
		if (backgroundMesh != null) {
			backgroundMesh.update();
			backgroundMesh.setAlpha(alpha);
			engine.drawMesh(modelViewProjection, backgroundMesh);
		}
		drawChildren(engine, view, headView, perspective, eye);
		// Tabs are drawn after the children, over them, and are skipped while their texture is
		// still waiting.
		if (tabsMesh != null && !tabsMesh.isTextureWaiting()) {
			tabsMesh.update();
			tabsMesh.setAlpha(alpha);
			engine.drawMesh(modelViewProjection, tabsMesh);
		}

	}


	private void createTabView() {
		tabTemplateView = LayoutInflater.from(getResourcesManager().getContext()).inflate(layoutId, null);
		// A textSize set before init is applied here.
		if (textSize != 0) {
			TextView textView = (TextView) tabTemplateView.findViewById(R.id.title);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	public int add(String title, Control content) {
		return add(new TabFragmentContent(title, content));
	}

	public int add(@NonNull TabFragmentContent tabFragmentContent) {
		// A null or empty title is stored as "".
		titles.add(TextUtils.isEmpty(tabFragmentContent.title) ? "" : tabFragmentContent.title);
		invalidateSize();
		textureDirty = true;
		tabsContent.add(tabFragmentContent);
		Control content = tabFragmentContent.content;
		if (content != null) {
			// Only the first added content starts visible.
			content.isVisible = tabsContent.size() == 1;
			// Places the content below the tab bar, using the current width and the height left
			// under the bar, clamped at 0.
			ControlsBuilder.setBaseProperties(content, 0, tabsHeight, 0, 0, 0, getWidth(), Math.max(0, getHeight() - tabsHeight));
			addControl(tabFragmentContent.content);
		}
		return tabsContent.size() - 1;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		if (this.layoutId != layoutId) {
			this.layoutId = layoutId;
			// Before init there is no template, and init inflates the new layout.
			if (tabTemplateView != null) {
				createTabView();
				textureDirty = true;
			}
			invalidateSize();
		}
	}

	public static class TabFragmentContent {
		final String title;
		final Control content;

		public TabFragmentContent(String title, Control content) {
			this.title = title;
			this.content = content;
		}


		public String getTitle() {
			return title;
		}

		public Control getContent() {
			return content;
		}
	}


	private void renderTabTitles() {

		int width = (int) ((getWidth() - tabsPaddings.left - tabsPaddings.right) * resolution),
			height = (int) ((Math.min(tabsHeight - tabsPaddings.top - tabsPaddings.bottom, getHeight())) * resolution),
			count = titles.size();
		if (width <= 0 || height <= 0 || count <= 0 || tabTemplateView == null) {
			return;
		}

		// Rounds the width up to a multiple of the tab count. 100 px for 3 tabs becomes 102, with
		// 34 px per tab, and an exact multiple stays unchanged.
		width += (count - width % count) % count;
		int itemWidth = width / count;
		TextView textView = (TextView) tabTemplateView.findViewById(R.id.title);


		// Row 0 holds the normal titles and row 1, starting at y = height, holds the highlighted
		// ones.
		Bitmap titleBitmap = Bitmap.createBitmap(width, 2 * height, Bitmap.Config.ARGB_4444);
		final Canvas canvas = new Canvas(titleBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		Bitmap temp;
		for (int i = 0; i < count; i++) {
			String title = titles.get(i);
			textView.setText(title);
			temp = renderViewToBitmap(tabTemplateView, itemWidth, height, false);


			if (temp != null) {
				canvas.drawBitmap(temp, i * itemWidth, 0, null);
				temp.recycle();
			}
			// The same title is rendered in the pressed state for the highlighted row.
			temp = renderViewToBitmap(tabTemplateView, itemWidth, height, true);
			if (temp != null) {
				canvas.drawBitmap(temp, i * itemWidth, height, null);
				temp.recycle();
			}

		}
		titlesTexture.setBitmap(titleBitmap, true);
	}


	/**
	 * Lays the view out at exactly width × height px and copies its drawing cache. Returns null
	 * for non-positive sizes or on any failure. The view's cache settings are restored unless
	 * setup fails or the cache is empty.
	 */
	private Bitmap renderViewToBitmap(View templateView, int width, int height, boolean highlighted) {
		if (height <= 0 || width <= 0) {
			return null;
		}
		Bitmap cacheBitmap = null;
		int specWidth;
		int specHeight;
		boolean willNotCache;
		int color;
		try {
			specWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			specHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
			templateView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			templateView.measure(specWidth, specHeight);
			templateView.layout(0, 0, templateView.getMeasuredWidth(), templateView.getMeasuredHeight());
			templateView.clearFocus();
			// Pressed state gives the highlighted look through whatever pressed-state drawables
			// the layout defines.
			templateView.setClickable(highlighted);
			templateView.setPressed(highlighted);

			willNotCache = templateView.willNotCacheDrawing();
			// Caching is forced on here, and the previous setting is restored after the copy.
			templateView.setWillNotCacheDrawing(false);

			color = templateView.getDrawingCacheBackgroundColor();
			templateView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
			// A cache built with another background color is dropped so that it is rebuilt on
			// transparent.
			if (color != 0) {
				templateView.destroyDrawingCache();
			}
		} catch (Exception e) {
			FdLog.e(TAG, e);
			return null;
		}
		try {
			templateView.buildDrawingCache();
			Bitmap cacheBmp = templateView.getDrawingCache();
			if (cacheBmp == null || cacheBmp.isRecycled()) {
				FdLog.d(TAG, "mwidth: " + templateView.getMeasuredWidth() + "  mheight: " + templateView.getMeasuredHeight() +
					" mFixedWidth: " + width + "  mFixedHeight: " + height +
					" specWidth: " + specWidth + "  specHeight: " + specHeight + " px: " + resolution + "  cacheBitmap: " + cacheBmp);
				FdLog.e(TAG, "failed getViewBitmap(" + templateView + ")");
				return null;
			}
			// Copies the cache, because it is destroyed below.
			cacheBitmap = Bitmap.createBitmap(cacheBmp);
		} catch (Exception e) {
			FdLog.e(TAG, e);
		}
		try {
			templateView.destroyDrawingCache();
			templateView.setWillNotCacheDrawing(willNotCache);
			templateView.setDrawingCacheBackgroundColor(color);
		} catch (Exception e) {
			FdLog.e(TAG, e);
		}
		return cacheBitmap;
	}


	public void setTextSize(float textSize) {
		if (this.textSize != textSize) {
			this.textSize = textSize;
			textureDirty = true;
			// A size of 0 is stored but not applied to the view.
			if (tabTemplateView != null && textSize != 0) {
				TextView textView = (TextView) tabTemplateView.findViewById(R.id.title);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}


	public void setIndex(int index) {
		int count = tabsContent.size();
		// Passing the current index does nothing, even if it is out of range. Any other index must
		// name an existing tab.
		if (currentIndex != index) {
			if (index < 0 || index >= count) {
				throw new IndexOutOfBoundsException("Not tab at index " + index);
			}
			currentIndex = index;
			// Before the first updateSize these arrays are null, and updateSize selects
			// currentIndex itself.
			if (indicesCounts != null && indicesOffsets != null) {
				tabsMesh.setIndicesCount(indicesCounts[index]);
				tabsMesh.setIndicesOffset(indicesOffsets[index]);
			}
			if (visibleIndex >= 0 && visibleIndex < count) {
				Control previous = tabsContent.get(visibleIndex).content;
				if (previous != null) {
					previous.isVisible = false;
				}
			}
			Control current = tabsContent.get(index).content;
			if (current != null) {
				current.isVisible = true;
			}
			visibleIndex = index;
		}
	}

	public int getIndex() {
		return currentIndex;
	}

	public void setListener(OnTabsListener listener) {
		this.listener = listener;
	}

	public void setBackgroundColor(int backgroundColor) {
		if (this.backgroundColor != backgroundColor) {
			this.backgroundColor = backgroundColor;
			// updateSize then creates or destroys the background mesh to match.
			invalidateSize();
		}
	}

	public float getTabsHeight() {
		return tabsHeight;
	}

	public void setTabsHeight(float tabsHeight) {
		if (this.tabsHeight != tabsHeight) {
			this.tabsHeight = tabsHeight;
			// The bitmap height comes from tabsHeight, so titles are redrawn.
			textureDirty = true;
			invalidateSize();
		}
	}

	public void setTabsPaddings(float left, float top, float right, float bottom) {
		tabsPaddings.set(left, top, right, bottom);
		textureDirty = true;
		invalidateSize();
	}

	/* Maps a value from the first range to the second one; returns vOutOfRange outside the first range. */
	private float mapToRange(final float value,
							 final float minStartV, final float maxStartV,
							 final float minEndV, final float maxEndV,
							 final float vOutOfRange) {
		// A zero-width range returns minEndV, which gives tab 0 in isLookingAtObject.
		if (maxEndV == minEndV || minStartV == maxStartV) {
			return minEndV;
		} else if (value < minStartV || value > maxStartV) {
			return vOutOfRange;
		}
		// Mapping 0.5 from [0, 1] to [0, 3] gives 1.5.
		return minEndV + (maxEndV - minEndV) * (value - minStartV) / (maxStartV - minStartV);
	}

	/**
	 * click notifies this listener after it selects a hovered tab.
	 */
	public interface OnTabsListener {
		void OnTabChanged(TabbedFragment tabbedFragment, int index);
	}
}
