/*
 * Lays out variable-width adapter items in wrapping rows, starting at item index, for as many rows
 * as the adapter reports. When the adapter changes or the data is invalidated, onUpdate rebuilds a
 * fixed pool of controls and optional delimiters. On each layout request it unbinds everything,
 * then binds items one by one, starting a new row when an item would overflow the width. nextRow
 * and prevRow page by the number of items in the first row, keeping a stack of earlier start
 * indices.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.ArrayList;

public class AbstractFlowMenu<T extends Control> extends FrameLayout {
    private float cellPadding = 0.1f;
    private float cellHeight = 1.0f;
    private float minItemWidth = 1.0f;
    private boolean needsRebuild = true;
    private boolean needsLayout = true;
    private boolean withDelimiters = false;
    private int index = 0;
    /**
     * Items that fitted in the first row at the last layout. It stays 0 if no item wrapped, in
     * which case nextRow does not move the index.
     */
    private int rowItemCount = 0;
    /**
     * The indices nextRow moved on from, the latest last, so prevRow returns to the row before.
     */
    private final ArrayList<Integer> prevRowIndices = new ArrayList<>();

    private IMenuAdapterWithVariableLengthItems<T> adapter = null;
    private ArrayList<T> controls = null;
    private ArrayList<Control> delimiters = null;

    public AbstractFlowMenu(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    public void setCellPadding(float padding) {
        this.cellPadding = padding;
    }

    public float getMinItemWidth() {
        return minItemWidth;
    }

    public void setAdapter(IMenuAdapterWithVariableLengthItems<T> adapter) {
        if (this.adapter != adapter) {
            needsRebuild = true;
        }
        this.adapter = adapter;
    }

    /**
     * Jumping to a new start discards the row history, so prevRow cannot go back past it.
     */
    public void setIndex(int index) {
        if (this.index != index) {
            this.index = index;
            prevRowIndices.clear();
            notifyDataSetChanged();
        }
    }

    public int getIndex() {
        return index;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    /**
     * Affects row spacing at the next layout and control height at the next rebuild, but triggers
     * neither.
     */
    public void setCellHeight(float cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setWithDelimiters(boolean withDelimiters) {
        this.withDelimiters = withDelimiters;
    }

    public void notifyDataSetChanged() {
        needsLayout = true;
    }

    public void notifyDataSetInvalidated() {
        needsRebuild = true;
    }

    /**
     * Moves the start forward by the first row's item count, if any items lie beyond it.
     */
    public void nextRow() {
        if (index + rowItemCount < adapter.getCount()) {
            prevRowIndices.add(index);
            index += rowItemCount;
            needsLayout = true;
        }
    }

    public void prevRow() {
        // Returns to where the last nextRow started; without one, index stays put.
        if (!prevRowIndices.isEmpty()) {
            index = prevRowIndices.remove(prevRowIndices.size() - 1);
            needsLayout = true;
        }
    }

    @Override
    public void onUpdate(long elapsedTime) {
        super.onUpdate(elapsedTime);

        if (adapter == null) {
            return;
        }

        if (needsRebuild) {
            needsRebuild = false;
            if (controls != null) {
                for (T control : controls) {
                    adapter.unbindControl(control);
                    adapter.removeControl(control);
                    removeControl(control);
                }
            }
            controls = new ArrayList<>();
            // The pool size assumes each item is at least minItemWidth plus padding wide: width
            // 10, minItemWidth 1 and padding 0.1 fit 8 per row, so 2 rows give 16 controls.
            final int n = adapter.getRows() * (int) (getWidth() / (minItemWidth + cellPadding * 2));
            for (int i = 0; i < n; i++) {
                final T control = adapter.createControl(cellHeight - cellPadding * 2);
                control.setVisible(false);
                controls.add(control);
                addControl(control);
            }
            // One delimiter is created per control, so delimiter i can follow item i.
            if (withDelimiters) {
                if (delimiters != null) {
                    for (Control control : delimiters) {
                        removeControl(control);
                    }
                }
                delimiters = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    final Control control = adapter.createDelimiter();
                    control.setVisible(false);
                    delimiters.add(control);
                    addControl(control);
                }
            }
            needsLayout = true;
        }

        if (needsLayout) {
            needsLayout = false;
            // Each layout starts from a clean pool: all controls are hidden and unbound, and all
            // delimiters are hidden.
            for (T control : controls) {
                control.setVisible(false);
                adapter.unbindControl(control);
            }
            if (delimiters != null) {
                for (Control control : delimiters) {
                    control.setVisible(false);
                }
            }
            final int rows = adapter.getRows();
            int n = 0;
            int k = index;
            int count = adapter.getCount();
            rowItemCount = 0;
            float x = cellPadding;
            int i;
            for (i = 0; i < controls.size() && k < count; i++, k++) {
                final T cell = controls.get(i);
                adapter.bindControl(cell, k);
                // The width check uses the control's width after binding. An item that would cross
                // the right edge starts a new row; the first wrap records the first row's item
                // count, and once all rows are used the item is left hidden.
                if (cell.getWidth() + x + cellPadding > getWidth()) {
                    if (n == 0) {
                        rowItemCount = i;
                    }
                    x = cellPadding;
                    n++;
                    if (n >= rows) {
                        break;
                    }
                    // Hides the delimiter after the last item of the finished row.
                    if (withDelimiters && delimiters != null && i > 0) {
                        Control delimiter = delimiters.get(i - 1);
                        if (delimiter != null) {
                            delimiter.setVisible(false);
                        }
                    }
                }
                float y = n * (cellHeight + cellPadding * 2);
                cell.setX(x);
                cell.setY(y);
                cell.setVisible(true);
                x += cellPadding + cell.getWidth();
                // round the right edge up to a whole unit and center the item in the added gap
                double gap = Math.ceil(x) - x;
                cell.setX(cell.getX() + (float) gap / 2);
                x += (float) gap;
                if (withDelimiters && delimiters != null) {
                    Control delimiter = delimiters.get(i);
                    if (delimiter != null) {
                        delimiter.setPosition(x, y, cell.getZ());
                        delimiter.setPivot(cell.getPivotX(), cell.getPivotY());
                        delimiter.setVisible(true);
                        x += delimiter.getWidth();
                    }
                }
                x += cellPadding;
            }
            // Also hides the delimiter after the last item handled.
            if (i > 0 && withDelimiters && delimiters != null) {
                delimiters.get(i - 1).setVisible(false);
            }
        }
    }

    public interface IMenuAdapterWithVariableLengthItems<T extends Control> {
        int getCount();

        int getRows();

        T createControl(float cellHeight);

        void bindControl(T control, int position);

        void unbindControl(T control);

        void removeControl(T control);

        Control createDelimiter();
    }
}
