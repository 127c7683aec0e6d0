/*
 * Lays out a paged grid of adapter-supplied controls and rebuilds or repositions them lazily in
 * onUpdate, driven by two dirty flags. setAdapter, the cell size setters and padding only set
 * datasetInvalidated, which makes the next frame recreate two sets of columns*rows controls;
 * setIndex and notifyDataSetChanged set datasetChanged, which hides the tagged visible set and
 * binds the other set to adapter items starting at mIndex, then swaps the two lists. Touches go to
 * a swipe detector before the frame layout's own handling. The page helpers read the adapter's
 * grid size, so they need an adapter to be set.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlTouch;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;

public class AbstractPageMenuControl<T extends Control> extends FrameLayout implements OnControlTouch {
    public static final String TAG = AbstractPageMenuControl.class.getSimpleName();

    /**
     * Created in init with whatever listener is held at that moment, so setSwipeListener only
     * reaches the detector if it is called before init.
     */
    private TouchpadSwipeDetector touchpadSwipeDetector;
    private TouchpadSwipeDetector.TouchpadSwipeListener swipeListener;

    /**
     * When true, updateAutoCellSize leaves cellWidth and cellHeight as given to setCellSize.
     */
    private boolean customCellSize = false;
    private float cellWidth = 0;
    private float cellHeight = 0;
    private float itemPadding = 0.5f;

    /**
     * items holds the set that is shown (and hidden on the next change); oldItems is the spare set
     * shown next, so the outgoing page can animate out while the incoming one animates in.
     */
    protected AbstractPageMenuAdapter<T> adapter = null;
    protected boolean datasetInvalidated = false;
    protected boolean datasetChanged = false;
    protected int mIndex = 0;
    /**
     * -1 after moving to a lower index, +1 otherwise; passed to hideControl and showControl.
     */
    protected int scrollDirection = 1;

    protected ArrayList<T> items = null;
    protected ArrayList<T> oldItems = null;

    public AbstractPageMenuControl(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    public void setSwipeListener(TouchpadSwipeDetector.TouchpadSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * applyCellSize also marks the dataset invalidated, so the controls are recreated at the new
     * size on the next update.
     */
    public void setCellSize(final float width, final float height) {
        customCellSize = true;
        applyCellSize(width, height);
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public void setAutoCellSize() {
        customCellSize = false;
        updateAutoCellSize();
    }

    /**
     * The tolerance keeps tiny float differences from forcing a rebuild; in custom size mode no
     * flag is set, so the new spacing only appears at the next data change.
     */
    public void setItemPadding(final float itemPadding) {
        if (Math.abs(this.itemPadding - itemPadding) > 0.00001f) {
            this.itemPadding = itemPadding;
            updateAutoCellSize();
        }
    }

    @Override
    public void init() {
        super.init();
        touchpadSwipeDetector = new TouchpadSwipeDetector();
        touchpadSwipeDetector.setSwipeListener(swipeListener);
        // Does nothing while there is no adapter; setAdapter repeats it once one is set.
        updateAutoCellSize();
    }

    @Override
    public void onUpdate(final long deltaTime) {
        super.onUpdate(deltaTime);
        if (adapter == null) {
            return;
        }

        if (datasetInvalidated) {
            datasetInvalidated = false;

            // Every control of both sets is released through the adapter first and then detached
            // from this layout.
            if (items != null) {
                for (T control : items) {
                    adapter.removeControl(control);
                    removeControl(control);
                }
            }

            if (oldItems != null) {
                for (T control : oldItems) {
                    adapter.removeControl(control);
                    removeControl(control);
                }
            }

            // For example, 3 columns and 2 rows need 6 slots, so 6 visible and 6 spare controls,
            // 12 in all, are created at alpha 0.
            int requiredSize = adapter.getColumns() * adapter.getRows();

            items = new ArrayList<>();
            oldItems = new ArrayList<>();
            for (int i = 0; i < requiredSize; i++) {
                T control = adapter.createControl(cellWidth, cellHeight);
                control.setAlpha(0f);
                items.add(control);
                addControl(control);

                T oldControl = adapter.createControl(cellWidth, cellHeight);
                oldControl.setAlpha(0f);
                addControl(oldControl);
                oldItems.add(oldControl);
            }

            // With an empty adapter nothing gets bound, and every fresh control stays at alpha 0.
            datasetChanged = adapter.getCount() > 0;
        }

        if (datasetChanged) {
            float cw = cellWidth + itemPadding;
            float ch = cellHeight + itemPadding;

            int cols = adapter.getColumns();
            int rows = adapter.getRows();

            // Centers the grid: a width of 10 with 3 columns, cell 2.5 and padding 0.5 gives cw 3
            // and startX (10 - 9) / 2 = 0.5, so column centers fall at 2.0, 5.0 and 8.0.
            float startX = (getWidth() - (cols * cw)) / 2;
            float startY = (getHeight() - (rows * ch)) / 2;
            datasetChanged = false;

            int index = 0;

            for (T control : items) {
                // index counts every slot, not just tagged ones, so each hidden control gets the
                // same position it was shown at.
                if (control.containsTag("tag:visibled")) {
                    int y = index / cols;
                    int x = index % cols;
                    float xpos = startX + (x + 0.5f) * cw;
                    float ypos = startY + (y + 0.5f) * ch;
                    adapter.hideControl(control, index, xpos, ypos, scrollDirection);
                    control.removeTag("tag:visibled");
                }
                index++;
            }

            // swap the visible and the hidden set, the hidden one is shown next
            ArrayList<T> tmp = items;
            items = oldItems;
            oldItems = tmp;

            index = 0;
            int adapterCount = adapter.getCount();
            if (adapterCount > 0) {
                for (T control : items) {
                    // Stops at the end of the data, so a last page may be partly filled: 14 items,
                    // mIndex 12 and 6 slots bind only 2 controls and leave the remaining slots
                    // untouched.
                    if (mIndex + index >= adapterCount) {
                        break;
                    }
                    int y = index / cols;
                    int x = index % cols;
                    float xpos = startX + (x + 0.5f) * cw;
                    float ypos = startY + (y + 0.5f) * ch;

                    // mIndex + index is the adapter position and index the grid slot, filled row
                    // by row.
                    adapter.bindControl(control, mIndex + index, index);

                    control.setX(xpos);
                    control.setY(ypos);
                    control.setAlpha(1f);

                    adapter.showControl(control, index, xpos, ypos, scrollDirection);
                    // The tag marks which controls the next change must hide.
                    control.addTag("tag:visibled");
                    index++;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull final TouchInfo touchInfo, @Nullable final Control control) {
        FdLog.d(TAG, touchInfo.toString());
        // Only when the swipe detector does not consume the event does the frame layout handle it.
        return touchpadSwipeDetector.onTouchEvent(touchInfo, control) || super.onTouchEvent(touchInfo, control);
    }

    public void setAdapter(final AbstractPageMenuAdapter<T> adapter) {
        // A different adapter may have another grid, so the cells are resized and the controls
        // rebuilt; passing the same adapter changes nothing.
        if (this.adapter != adapter) {
            datasetInvalidated = true;
            this.adapter = adapter;
            updateAutoCellSize();
        }
        this.adapter = adapter;
    }

    public void setIndex(final int index) {
        if (mIndex != index) {
            scrollDirection = index < mIndex ? -1 : 1;
            mIndex = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public Control getFocus() {
        // While autoclick is off, the menu returns itself rather than delegating focus to a child.
        if (!getSceneManager().isAutoclickEnabled()) {
            return this;
        }
        return super.getFocus();
    }

    public void notifyDataSetChanged() {
        datasetChanged = true;
    }

    public void notifyDataSetInvalidated() {
        datasetInvalidated = true;
    }

    /**
     * Ceiling division: 14 items at 6 per page give (14 + 5) / 6 = 3 pages.
     */
    public int getPagesCount() {
        int count = getVisibleItems();
        return (adapter.getCount() + count - 1) / count;
    }

    public int getPageIndex() {
        int count = getVisibleItems();
        // With 6 per page, mIndex 0 gives 0 and mIndex 6 gives (6 + 5) / 6 = 1.
        return (mIndex + count - 1) / count;
    }

    public int getVisibleItems() {
        // The floor of 1 keeps the page divisions above from dividing by zero when the grid has no
        // slots.
        return Math.max(1, adapter.getColumns() * adapter.getRows());
    }

    public int getIndex() {
        return mIndex;
    }

    private void updateAutoCellSize() {
        if (!customCellSize && adapter != null) {
            // For example, a height of 6 with 2 rows and padding 0.5 gives a cell height of 2.5.
            float rowHeight = (getHeight() / adapter.getRows()) - itemPadding;
            float colWidth = (getWidth() / adapter.getColumns()) - itemPadding;
            applyCellSize(colWidth, rowHeight);
        }
    }

    private void applyCellSize(final float width, final float height) {
        cellHeight = height;
        cellWidth = width;
        // Every size change, automatic or custom, forces the controls to be recreated.
        datasetInvalidated = true;
    }

    public interface AbstractPageMenuAdapter<T extends Control> {
        void bindControl(T control, int index, int viewIndex);
        T createControl(float cellWidth, float cellHeight);
        void removeControl(T control);
        int getCount();
        void hideControl(T control, int index, float xpos, float ypos, int dir);
        void showControl(T control, int index, float xpos, float ypos, int dir);
        void unbindControl(T control);
        int getColumns();
        int getRows();
    }
}
