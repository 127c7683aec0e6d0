/*
 * Shows a row of equal-width tabs as one textured mesh, drawing an inflated Android layout once
 * per tab into a shared bitmap. updateSize builds two rows of quads over the same area, one
 * sampling the normal half of the texture and one the pressed half. It also builds one triangle
 * strip per possible selection, so setIndex and click only switch which index range the mesh
 * draws. add, setLayoutId and setTextSize set needsRedraw, and onUpdate then renders the bitmap on
 * a new thread through renderTabs, which works from a copy of the tab list taken under its lock.
 * init must run before rendering, because it creates the single tabView that renderTabs reuses for
 * every tab.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.Arrays;

public class Tabs extends MeshControl {
    private static final String TAG = "Tabs";

    public interface OnTabsListener {
        void OnTabChanged(Tabs tabs, int index);
    }

    /**
     * Supplies the context used to inflate the tab layout.
     */
    private final ResourcesManager resources;
    private Mesh mesh = new Mesh();
    private SharedTexture texture = new SharedTexture();
    private int layoutId = R.layout.simple_tab_item;
    /**
     * One view is reused for every tab: renderTabs rewrites its title and icon before drawing each
     * column.
     */
    private View tabView = null;
    /**
     * Pixel text size for the title view; 0 keeps the size given by the layout.
     */
    private float textSize = 0;
    /**
     * Bitmap pixels per unit of control width and height, so a 4 by 1 control gives a 128 by 32
     * pixel row before the height is doubled.
     */
    private float resolution = 32;
    /**
     * The selected tab, which decides which precomputed index range the mesh draws.
     */
    private int index = 0;
    /**
     * For each possible selection, the length and the start of its strip in the shared index
     * array, filled by updateSize.
     */
    private int indexCounts[] = null;
    private int indexOffsets[] = null;
    private ArrayList<TabContent> tabs = new ArrayList<>();
    private OnTabsListener listener = null;
    /**
     * Set by the mutators and cleared by onUpdate just before it starts a render thread.
     */
    private boolean needsRedraw = false;
    /**
     * Serialises render threads so that two renders never drive tabView at the same time.
     */
    private final Object renderLock = new Object();

    public Tabs(final ResourcesManager resources) {
        this.resources = resources;
    }

    @Override
    public void init() {
        super.init();
        setClickable(true);
        setFocusable(true);
        // The mesh samples this shared texture, which renderTabs fills later.
        mesh.setSharedTexture(texture);
        setMesh(mesh);
        // renderTabs does nothing until this view exists, so rendering has to wait for init.
        inflateTabView();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final float width = getWidth();
        final float height = getHeight();
        // The local index shadows the field, so the selected tab is read as this.index further
        // down.
        int tabCount, indicesCount, index = 0;

        if (!tabs.isEmpty() && width > 0 && height > 0) {
            tabCount = tabs.size();
            // Upper bound on the index count: each strip needs 4 entries per quad plus a few
            // repeats. For 2 tabs this gives 24 slots, of which 20 are used, and the array is
            // trimmed below.
            indicesCount = tabCount * tabCount * 4 + tabCount * 4;
            indexCounts = new int[tabCount];
            indexOffsets = new int[tabCount];
            // Each quad has 4 vertices of 3 floats, with tabCount quads in each of the 2 rows;
            // vertex k of the second row sits at tabCount*4 + k.
            float vertices[] = new float[tabCount * 12 * 2];
            float uvs[] = new float[tabCount * 8 * 2];
            short indices[] = new short[indicesCount];
            final float columnWidth = width / tabCount;
            float v2 = 0;
            int vertexIndex = 0;
            int uvIndex = 0;
            // two rows of quads: the upper texture half holds the normal tabs, the lower one the pressed tabs
            for (int j = 0; j < 2; j++) {
                final float v1 = v2;
                // Interpolating j+1 across 0..2 into 0..1 gives the second row the other half of
                // the texture's v range.
                v2 = Utilities.interpolate(j + 1, 0, 2, 0, 1);
                float x2 = 0f;
                float u2 = 0;

                for (int i = 0; i < tabCount; i++) {
                    final float x1 = x2;
                    // Vertices go (x1,0), (x1,height), (x2,0), (x2,height), so four consecutive
                    // indices form a quad in a strip.
                    vertices[vertexIndex++] = x1;
                    vertices[vertexIndex++] = 0f;
                    vertices[vertexIndex++] = 0f;
                    vertices[vertexIndex++] = x1;
                    vertices[vertexIndex++] = height;
                    vertices[vertexIndex++] = 0;
                    vertices[vertexIndex++] = x2 = x1 + columnWidth;
                    vertices[vertexIndex++] = 0f;
                    vertices[vertexIndex++] = 0f;
                    vertices[vertexIndex++] = x2;
                    vertices[vertexIndex++] = height;
                    vertices[vertexIndex++] = 0;

                    final float u1 = u2;
                    // u advances by 1/tabCount per column; with 4 tabs the second column spans u
                    // 0.25 to 0.5, matching the pixel columns in renderTabs.
                    u2 = Utilities.interpolate(i + 1, 0, tabCount, 0, 1);
                    uvs[uvIndex++] = u1;
                    uvs[uvIndex++] = v1;
                    uvs[uvIndex++] = u1;
                    uvs[uvIndex++] = v2;
                    uvs[uvIndex++] = u2;
                    uvs[uvIndex++] = v1;
                    uvs[uvIndex++] = u2;
                    uvs[uvIndex++] = v2;
                }
            }

            // one triangle strip per selected tab; the selected tab is taken from the pressed row
            index = 0;
            // With 2 tabs, selection 0 yields 8,9,10,11,11,4,4,5,6,7 and selection 1 yields
            // 0,1,2,3,3,12,12,13,14,15. The repeated indices make degenerate triangles that join
            // quads taken from the two rows.
            for (int i = 0; i < tabCount; i++) {
                boolean first = false;
                indexOffsets[i] = index;
                for (int j = 0; j < tabCount; j++) {
                    // Before a selected quad that is not the first one, the previous index is
                    // repeated to close the run before it.
                    if ((i == j) && j > 0) {
                        indices[index] = indices[index - 1];
                        index++;
                    }
                    // The selected quad takes the pressed row's vertices and every other quad
                    // takes the normal row's.
                    int firstVertex = (i == j) ? tabCount * 4 : 0;
                    firstVertex += j * 4;

                    final boolean firstInRow = (i == j);
                    boolean needDegenerate = false;

                    if (firstInRow) {
                        if (j > 0) {
                            first = true;
                        }
                        if (j < tabCount - 1) {
                            needDegenerate = true;
                        }
                    }

                    // first is set either by the branch above or by the previous quad's
                    // degenerate, and it repeats the new quad's first vertex.
                    if (first) {
                        indices[index++] = (short) firstVertex;
                        first = false;
                    }
                    indices[index++] = (short) firstVertex;
                    indices[index++] = (short) (firstVertex + 1);
                    indices[index++] = (short) (firstVertex + 2);
                    // index is not advanced here, so the degenerate below can copy this entry; the
                    // index++ at the end then moves past whichever entry was written last.
                    indices[index] = (short) (firstVertex + 3);

                    if (needDegenerate) {
                        first = true;
                        // The pre-increment runs before the right side is read, so this copies the
                        // firstVertex + 3 entry just written.
                        indices[++index] = indices[index - 1];
                    }
                    index++;
                }
                indexCounts[i] = index - indexOffsets[i];
            }

            mesh.setUV(uvs);
            // Trimmed to the used length; every strip lives in this one array and is chosen by
            // offset and count.
            mesh.setIndices(Arrays.copyOf(indices, index));
            mesh.setVertices(vertices);

            // Draws the strip for the current selection; setIndex switches strips later without
            // rebuilding the geometry.
            mesh.setIndicesCount(indexCounts[this.index]);
            mesh.setIndicesOffset(indexOffsets[this.index]);
        } else {
            // With no tabs or no size, the mesh data is cleared.
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
        }
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);
        // Rendering waits until the control is visible and sized, since renderTabs takes the
        // bitmap size from width and height.
        if (needsRedraw && isVisible() && getWidth() > 0 && getHeight() > 0) {
            needsRedraw = false;
            // The flag is cleared before the thread starts, so the next update does not start a
            // second render for the same change.
            new Thread(() -> {
                renderSafely();
            }).start();
        }
    }

    private void renderSafely() {
        try {
            synchronized (renderLock) {
                renderTabs();
            }
        } catch (Exception e) {
            // On failure texture.setBitmap is never reached; the error is logged and no retry is
            // scheduled.
            FdLog.e(TAG, e);
            needsRedraw = false;
        }
    }

    private void inflateTabView() {
        final LayoutInflater inflater = LayoutInflater.from(resources.getContext());
        // Inflated without a parent; getViewBitmap supplies its own layout params and exact
        // measure specs.
        tabView = inflater.inflate(layoutId, null);
        if (textSize != 0) {
            ((TextView) tabView.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * The list is changed under its own lock because renderTabs copies it from a render thread. A
     * null or empty title is stored as an empty string.
     */
    public void add(final String title, final int iconResId) {
        synchronized (tabs) {
            tabs.add(new TabContent(TextUtils.isEmpty(title) ? "" : title, iconResId));
        }
        invalidateSize();
        needsRedraw = true;
    }

    public void add(final String title) {
        synchronized (tabs) {
            tabs.add(new TabContent(TextUtils.isEmpty(title) ? "" : title));
        }
        invalidateSize();
        needsRedraw = true;
    }

    /**
     * Icon-only tab; its title view is cleared during rendering.
     */
    public void add(final int iconResId) {
        synchronized (tabs) {
            tabs.add(new TabContent(iconResId));
        }
        invalidateSize();
        needsRedraw = true;
    }

    private class TabContent {
        public final String text;
        public final int iconResId;

        public TabContent(final String text, final int iconResId) {
            this.text = TextUtils.isEmpty(text) ? "" : text;
            this.iconResId = iconResId;
        }

        public TabContent(final String text) {
            this.text = TextUtils.isEmpty(text) ? "" : text;
            // -1 marks a tab without an icon; renderTabs clears the icon view for it.
            this.iconResId = -1;
        }

        public TabContent(final int iconResId) {
            this.text = "";
            this.iconResId = iconResId;
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * The layout is reinflated only once init has created tabView; before that, init inflates from
     * the new id.
     */
    public void setLayoutId(int layoutId) {
        if (this.layoutId != layoutId) {
            this.layoutId = layoutId;
            if (tabView != null) {
                inflateTabView();
            }
            invalidateSize();
            needsRedraw = true;
        }
    }

    private void renderTabs() {
        int bmWidth = (int) (getWidth() * resolution);
        int bmHeight = (int) (getHeight() * resolution);
        final ArrayList<TabContent> snapshot;
        // Working from a copy means add calls made during a render cannot change the list in the
        // middle of the loop.
        synchronized (tabs) {
            snapshot = new ArrayList<>(tabs);
        }
        int columnCount = snapshot.size();

        if (bmWidth > 0 && bmHeight > 0 && columnCount > 0 && tabView != null) {
            // Width is rounded up to a multiple of the column count so that every column gets the
            // same whole number of pixels: 100 pixels over 3 tabs becomes 102, with columns of 34,
            // while 99 stays 99.
            bmWidth += (columnCount - bmWidth % columnCount) % columnCount;
            final int columnWidth = bmWidth / columnCount;
            // The height is doubled so the upper half holds the normal tabs and the lower half the
            // pressed ones, matching the v ranges in updateSize.
            bmHeight *= 2;
            Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawColor(0);

            TextView title = (TextView) tabView.findViewById(R.id.title);
            ImageView icon = (ImageView) tabView.findViewById(R.id.icon);

            for (int i = 0; i < columnCount; i++) {
                final TabContent content = snapshot.get(i);

                if (!TextUtils.isEmpty(content.text)) {
                    // A view missing from the layout is looked up again for each tab, and its part
                    // is skipped while it stays missing.
                    if (title == null) {
                        title = (TextView) tabView.findViewById(R.id.title);
                    }
                    if (title != null) {
                        title.setText(content.text);
                    }
                } else if (title != null) {
                    title.setText("");
                }

                if (content.iconResId != -1) {
                    if (icon == null) {
                        icon = (ImageView) tabView.findViewById(R.id.icon);
                    }
                    if (icon != null) {
                        icon.setImageResource(content.iconResId);
                    }
                } else if (icon != null) {
                    icon.setImageDrawable(null);
                }

                // Each tab is drawn twice from the same view, once normal and once pressed, into
                // its column in each half.
                Bitmap tabBitmap = getViewBitmap(tabView, columnWidth, bmHeight / 2, false);
                if (tabBitmap != null) {
                    canvas.drawBitmap(tabBitmap, i * columnWidth, 0, null);
                    // The temporary copy is released once it has been drawn onto the row bitmap.
                    tabBitmap.recycle();
                }
                tabBitmap = getViewBitmap(tabView, columnWidth, bmHeight / 2, true);
                if (tabBitmap != null) {
                    canvas.drawBitmap(tabBitmap, i * columnWidth, bmHeight / 2, null);
                    tabBitmap.recycle();
                }
            }
            // Hands the finished bitmap to the texture shared with the mesh.
            texture.setBitmap(bitmap, true);
        }
    }

    /**
     * Renders the view at an exact pixel size through its drawing cache and returns a copy. It
     * returns null when a size is not positive, when setup throws or when the cache is empty. The
     * drawing-cache settings are changed for the capture and then put back.
     */
    private Bitmap getViewBitmap(View view, final int measuredWidth, final int measuredHeight, boolean isPressed) {
        if ((measuredHeight <= 0) || (measuredWidth <= 0)) {
            return null;
        }
        Bitmap bitmap = null;
        int cacheColor = 0;
        int drawingCacheBackgroundColor;
        boolean willNotDrawCache;
        int specWidth;
        int specHeight;

        try {
            specWidth = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
            specHeight = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);

            // Layout params and EXACTLY specs force the view to the column size, whatever the
            // layout declares.
            view.setLayoutParams(new ViewGroup.LayoutParams(measuredWidth, measuredHeight));

            view.measure(specWidth, specHeight);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.clearFocus();
            // Clickable and pressed state let drawables that react to pressing show their pressed
            // look in the lower half.
            view.setClickable(isPressed);
            view.setPressed(isPressed);

            // The original cache flag and background colour are kept so they can be restored after
            // the capture.
            willNotDrawCache = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);
            drawingCacheBackgroundColor = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(cacheColor);

            // A cache built with a non-zero background is dropped, so the next build uses the
            // transparent one.
            if (drawingCacheBackgroundColor != 0) {
                view.destroyDrawingCache();
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
            return bitmap;
        }
        try {
            view.buildDrawingCache();
            Bitmap cacheBitmap = view.getDrawingCache();
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                // A copy is needed because the drawing cache is destroyed below.
                bitmap = Bitmap.createBitmap(cacheBitmap);
            } else {
                FdLog.d(TAG, "mwidth: " + view.getMeasuredWidth() +
                        "  mheight: " + view.getMeasuredHeight() +
                        " mFixedWidth: " + measuredWidth +
                        "  mFixedHeight: " + measuredHeight +
                        " specWidth: " + specWidth +
                        "  specHeight: " + specHeight +
                        " px: " + resolution +
                        "  cacheBitmap: " + cacheBitmap);
                FdLog.e(TAG, "failed getViewBitmap(" + view + ")");
                return null;
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        try {
            view.destroyDrawingCache();

            view.setWillNotCacheDrawing(willNotDrawCache);
            view.setDrawingCacheBackgroundColor(drawingCacheBackgroundColor);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        return bitmap;
    }

    @Override
    public void click() {
        // Only a cursor whose z is 0 selects a tab. cursor.x scaled by the tab count picks the
        // column, so with 4 tabs an x of 0.6 gives tab 2, and results outside the range are
        // ignored.
        if (!tabs.isEmpty() && cursor.z == 0) {
            final int index = (int) (tabs.size() * cursor.x);
            if (index >= 0 && index < tabs.size()) {
                setIndex(index);
                // The listener fires on every in-range click, even when that tab was already
                // selected.
                if (listener != null) {
                    listener.OnTabChanged(this, this.index);
                }
            }
        }
        super.click();
    }

    /**
     * Only requests a redraw and leaves the geometry alone; a value of 0 leaves the view's current
     * text size in place.
     */
    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            needsRedraw = true;
            if (tabView != null && textSize != 0) {
                ((TextView) tabView.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Only the drawn index range changes, so switching tabs is cheap. Values at or above the tab
     * count are ignored, and before updateSize has built the ranges only the field is stored.
     */
    public void setIndex(final int index) {
        if (this.index != index) {
            if (index < tabs.size()) {
                this.index = index;
                if (indexCounts != null && indexOffsets != null) {
                    mesh.setIndicesCount(indexCounts[index]);
                    mesh.setIndicesOffset(indexOffsets[index]);
                }
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public void setListener(OnTabsListener listener) {
        this.listener = listener;
    }
}
