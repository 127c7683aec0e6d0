/*
 * Shows adapter items as a horizontally scrolling grid in which each column holds rowCount cells.
 * A pool of controls is reused as columns scroll in and out. The pool holds visibleColumns + 2
 * columns' worth of cells, or capacity if that is larger. After an invalidation, onUpdate re-reads
 * the adapter, turns a queued swipe step into a target column and calls animate. animate moves one
 * column at a time toward the target and places, fades, scales and pushes back each cell according
 * to where its column sits across the width. updateVisibleRange binds and unbinds pool controls as
 * the visible column range shifts, rotating the pool so that animate can walk it in order from the
 * first cell of column visibleStart.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.OnControlTouch;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.gestures.TouchpadGestureDetector;
import com.bravebex.basevr.framework.gestures.TouchpadScrollDetector;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class AbstractColumnsMenuControl<T extends Control> extends FrameLayout implements OnControlTouch {
    protected static final String TAG = "AbstractColumnsMenuControl";
    private float cellWidth = 5.0f;
    private float cellHeight = 6.0f;
    private float cellPadding = 0.5f;
    /**
     * Five stops sampled by the wide interpolation in animate. onUpdate replaces alphaValues and
     * widePositions after every data invalidation, so values set through their setters last only
     * until then.
     */
    private float[] alphaValues = new float[]{0f, 0.65f, 1f, 0.65f, 0f};
    private float[] zValues = new float[]{4f, 3f, 0f, 3f, 4f};
    private float[] widePositions = new float[]{0f, 0f, 0.5f, 1f, 1f};
    /**
     * Three stops sampled by the narrow interpolation; with the defaults the centre column is
     * drawn at full scale and the edge columns at 0.8.
     */
    private float[] scaleValues = new float[]{0.8f, 1f, 0.8f};
    private float[] positions = new float[]{0f, 0.5f, 1f};
    private AbstractMenuAdapter<T> adapter = null;
    /**
     * Set by setAdapter, setCellSize, setCellPadding and notifyDataSetInvalidate, and consumed by
     * the next onUpdate, which re-reads the adapter's shape.
     */
    private boolean dataInvalidated = false;
    private boolean needsLayout = false;
    /**
     * targetColumn is where scrolling is heading, while index is the column being centred and is
     * -1 until the first layout; animate moves index toward targetColumn one column per step.
     */
    private int targetColumn = 0;
    protected int index = -1;
    /**
     * Half-open column range [visibleStart, visibleEnd) currently bound to pool controls; -1 makes
     * updateVisibleRange bind from scratch.
     */
    private int visibleStart = -1;
    private int visibleEnd = -1;
    private float focusedScaleDelta = 0.05f;
    /**
     * Horizontal displacement still to be animated away, in cellWidth units; it shrinks toward 0
     * at scrollSpeed units per second.
     */
    private float scrollOffset = 0f;
    private float scrollSpeed = 13f;
    private int rowCount = 0;
    private int visibleColumns = 0;
    private int totalColumns = 0;
    private int capacity = 0;
    /**
     * Slot n draws row n % rowCount of column visibleStart + n / rowCount.
     */
    private ArrayList<T> controlPool = null;

    /**
     * Adapter positions queued by notifyInvalidate and guarded by lock. The set is cleared after
     * each layout pass, so positions outside the visible range are dropped and are bound instead
     * when their column scrolls in.
     */
    private HashSet<Integer> pendingRebind = new HashSet<Integer>();
    private final Object lock = new Object();

    /**
     * At most one queued step, +1 or -1, applied to targetColumn on the next layout pass; repeated
     * calls before then do not add up.
     */
    private int pendingScroll = 0;

    private TouchpadScrollDetector scrollDetector;

    /**
     * The single control currently enlarged by focusedScaleDelta; it is cleared whenever that
     * control is unbound or dropped from the pool.
     */
    private Control focusedControl = null;

    /**
     * Focus enlarges the control by focusedScaleDelta and unfocus takes the delta off again; a
     * second focus while one control is held is ignored, and animate adds the delta back whenever
     * it reapplies the column scale.
     */
    private OnControlFocus focusListener = new OnControlFocus() {
        @Override
        public void onControlFocused(final Control control) {
            if (focusedControl == null && focusedScaleDelta != 0) {
                focusedControl = control;
                control.setScale(control.getScale() + focusedScaleDelta);
            }
        }

        @Override
        public void onControlUnfocused(final Control control) {
            if (focusedControl == control) {
                focusedControl = null;
                control.setScale(control.getScale() - focusedScaleDelta);
            }
        }
    };

    /**
     * Read only in init to size the scroll detector's step, so changing it afterwards does not
     * affect the detector.
     */
    private int columnsPerSwipe = 4;

    public AbstractColumnsMenuControl(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Only triggers a re-read on the next update. Pool controls are recreated at the new size only
     * if the pool size changes; otherwise only the layout uses the new size.
     */
    public void setCellSize(float width, float height) {
        this.cellHeight = height;
        this.cellWidth = width;
        dataInvalidated = true;
    }

    public void setCellPadding(float padding) {
        this.cellPadding = padding;
        dataInvalidated = true;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * The focused scale is stored as the amount added to the column scale, so 1.05 is kept as
     * 0.05, and a value of 1 turns focus enlargement off.
     */
    public float getFocusedScale() {
        return focusedScaleDelta + 1;
    }

    public void setFocusedScale(float focusedScale) {
        focusedScaleDelta = focusedScale - 1;
    }

    public float[] getAlphaValues() {
        return alphaValues;
    }

    public void setAlphaValues(float[] alphaValues) {
        this.alphaValues = alphaValues;
    }

    public float[] getZValues() {
        return zValues;
    }

    public void setZValues(float[] zValues) {
        this.zValues = zValues;
    }

    public float[] getWidePositions() {
        return widePositions;
    }

    public void setWidePositions(float[] widePositions) {
        this.widePositions = widePositions;
    }

    public float[] getScaleValues() {
        return scaleValues;
    }

    public void setScaleValues(float[] scaleValues) {
        this.scaleValues = scaleValues;
    }

    public float[] getPositions() {
        return positions;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setColumnsScrolledAcrossToucpad(final int count) {
        this.columnsPerSwipe = count;
    }

    @Override
    public void init() {
        super.init();

        // The detector's step length is the touchpad diameter divided by columnsPerSwipe.
        scrollDetector = new TouchpadScrollDetector(TouchpadGestureDetector.TOUCHPAD_DIAMETER / columnsPerSwipe);
        scrollDetector.setScrollDirection(TouchpadScrollDetector.SCROLL_DIRECTION_HORIZONTAL);
        scrollDetector.setScrollListener(new TouchpadScrollDetector.TouchpadScrollListener() {
            @Override
            public boolean onVerticalScroll(final float distance) {
                return false;
            }

            @Override
            public boolean onHorizontalScroll(final float progress) {
                // Acts only when progress reaches +1 or -1 within EPS: positive progress moves to
                // the previous column and negative progress to the next. Every horizontal event is
                // reported as handled.
                if (Math.abs(Math.abs(progress) - 1) < TouchpadScrollDetector.EPS) {
                    FdLog.d(TAG, "onHorizontalScroll: prrogress = " + progress);
                    if (progress > 0) {
                        prevColumn();
                    } else {
                        nextColumn();
                    }
                }
                return true;
            }

            @Override
            public boolean cancel(final float deltaX, final float deltaY) {
                return false;
            }
        });
    }

    @Override
    public void onUpdate(long elapsedTime) {
        super.onUpdate(elapsedTime);

        if (adapter == null) {
            return;
        }

        boolean forceRebind = false;

        // Re-reads the adapter's shape; for example, 10 items in 3 rows give totalColumns = (10 +
        // 2) / 3 = 4.
        if (dataInvalidated) {
            dataInvalidated = false;
            rowCount = adapter.getRows();
            visibleColumns = adapter.getColumns();
            alphaValues = new float[]{0f, 0.65f, 1f, 0.65f, 0f};
            // Alpha is reset and the inner stops are placed one column in from each edge: with 3
            // visible columns d = 1/5, giving stops 0, 0.2, 0.5, 0.8 and 1.
            float d = 1 / (float) (visibleColumns + 2);
            widePositions = new float[]{0f, d, 0.5f, 1f - d, 1f};
            totalColumns = (adapter.getCount() + rowCount - 1) / rowCount;

            // For example, 3 visible columns of 2 rows with capacity 0 give a pool of 10 controls.
            final int n = Math.max(capacity, (visibleColumns + 2) * rowCount);
            // The pool is rebuilt only when its size changes. Old controls go back to the adapter
            // and out of the layout, and scroll state restarts with index -1 so the next animate
            // begins afresh.
            if (controlPool == null || controlPool.size() != n) {
                if (controlPool != null) {
                    for (T controlData : controlPool) {
                        if (controlData == focusedControl) {
                            focusedControl = null;
                        }
                        adapter.removeControl(controlData);
                        removeControl(controlData);
                    }
                }
                targetColumn = 0;
                index = -1;
                visibleStart = -1;
                visibleEnd = -1;
                scrollOffset = 0f;
                controlPool = new ArrayList<>();
                for (int i = 0; i < n; ++i) {
                    final T control = adapter.createControl(cellWidth - cellPadding, cellHeight - cellPadding);
                    // New controls stay transparent until animate gives them an alpha.
                    control.setAlpha(0);
                    addControl(control);
                    controlPool.add(control);
                }
            } else if (adapter.getCount() == 0) {
                for (T controlData : controlPool) {
                    controlData.setOnFocusListener(null);
                    controlData.setOnTouchListener(null);
                    focusedControl = null;
                    adapter.unbindControl(controlData);
                }
                pendingRebind.clear();
                targetColumn = 0;
                index = -1;
                visibleStart = -1;
                visibleEnd = -1;
                scrollOffset = 0f;
            }
            needsLayout = adapter.getCount() > 0;
            // forceRebind makes animate lay out even when settled, and makes the block below
            // rebind every visible item.
            forceRebind = true;
        }

        // Runs when a layout was requested or the scroll has not settled; index >= 0 rules out the
        // state before the first layout.
        if (needsLayout || index >= 0 && (targetColumn != index || scrollOffset != 0f)) {
            if (pendingScroll == 1 && targetColumn + 1 < totalColumns) {
                targetColumn++;
            } else if (pendingScroll == -1 && targetColumn > 0) {
                targetColumn--;
            }
            pendingScroll = 0;

            if (totalColumns > 0) {
                // Elapsed time is capped at one second. The zero-time call starts a step or
                // refreshes without moving, and the loop then spends the time, beginning the next
                // column step whenever animate returns leftover time.
                long elapsed = Math.min(1000, elapsedTime);
                animate(0, forceRebind);
                do {
                    elapsed = animate(elapsed, false);
                } while (elapsed > 0);
            }

            // Rebinds each item in the visible columns to its pool slot; for example, with
            // rowCount 2 and visibleStart 3, item 7 goes to slot 1. The loop stops once a slot
            // would fall beyond the pool.
            if (forceRebind && visibleStart < visibleEnd) {
                final int nTotal = adapter.getCount();
                for (int i = 0; i < nTotal; i++) {
                    int columnIndex = i / rowCount;
                    if (columnIndex >= visibleStart && columnIndex < visibleEnd) {
                        final int n = i - visibleStart * rowCount;
                        if (n >= 0) {
                            if (n < controlPool.size()) {
                                final T control = controlPool.get(n);
                                adapter.bindControl(control, i);
                            } else {
                                break;
                            }
                        }
                    }
                }
            }

            // Queued rebinds are applied only for items whose columns are visible, and the set is
            // cleared either way.
            synchronized (lock) {
                if (!pendingRebind.isEmpty()) {
                    for (final Integer i : pendingRebind) {
                        int columnIndex = i / rowCount;
                        if (columnIndex >= visibleStart && columnIndex < visibleEnd) {
                            final int n = i - visibleStart * rowCount;
                            if (n >= 0 && n < controlPool.size()) {
                                final T control = controlPool.get(n);
                                adapter.bindControl(control, i);
                            }
                        }
                    }
                    pendingRebind.clear();
                }
                needsLayout = false;
            }
        }
    }

    // Advances the scroll animation and lays out the cells; returns the time left over once a column step has finished.
    private long animate(long elapsed, boolean forceRebind) {
        boolean needsRefresh = true;
        long remaining = 0;
        // On the first layout, index becomes 0 and the offset becomes half the visible columns in
        // cell widths (visibleColumns 3 and cellWidth 5 give 10). Column 0 therefore starts two
        // cells right of centre and slides in, and columns [0, 2) are bound.
        if (index == -1) {
            index = 0;
            int n = (visibleColumns + 1) / 2;
            scrollOffset = n * cellWidth;
            updateVisibleRange(0, n);
        } else if (!forceRebind && index == targetColumn && scrollOffset == 0f) {
            needsRefresh = false;
        } else {
            // A new step begins only after the previous one has finished. index moves one column
            // toward the target and scrollOffset is set one cell width the opposite way, so cells
            // stay put on screen and then slide.
            if (scrollOffset == 0f) {
                if (targetColumn > index) {
                    index++;
                    scrollOffset = cellWidth;
                } else if (targetColumn < index) {
                    index--;
                    scrollOffset = -cellWidth;
                }
                // The visible range is index ± (visibleColumns + 1) / 2 clamped to the data; for
                // example, index 5 with 3 visible columns and 10 total columns gives [3, 7).
                int n = (visibleColumns + 1) / 2;
                updateVisibleRange(Math.max(0, index - n), Math.min(totalColumns, index + n));
            }
            // For example, 100 ms at 13 units per second gives a delta of 1.3. If 1.0 of offset is
            // left, the step ends and (1.3 - 1.0) * 1000 / 13, which is 23 ms, is returned for the
            // next step.
            float delta = elapsed / 1000f * scrollSpeed;
            float absScrollOffset = Math.abs(scrollOffset);
            if (absScrollOffset == delta) {
                scrollOffset = 0f;
            } else if (absScrollOffset < delta) {
                scrollOffset = 0f;
                remaining = (int) ((delta - absScrollOffset) * 1000 / scrollSpeed);
            } else {
                scrollOffset += scrollOffset > 0 ? -delta : delta;
            }
        }
        // A column's x is its distance from the centred column in cell widths plus the remaining
        // offset. A clamped interpolation across the usable width drives scale, and a wider one
        // reaching one cell further on each side drives alpha and z, so columns fade out just past
        // the edges.
        if (forceRebind || needsRefresh) {
            final float height = getHeight();
            final float y0 = height / 2;
            final float xmin = cellWidth / 2;
            final float xmax = getWidth() - cellWidth / 2;

            float xmaxSum = xmax;
            // When the control is no wider than one cell, the usable span falls back to an
            // estimate based on the visible column count.
            if (xmin >= xmax) {
                xmaxSum = (cellWidth - 0.5f) * visibleColumns;
            }

            final float middle = getWidth() / 2;
            int n = 0;
            final int totalN = visibleEnd - visibleStart;
            // Pool slots are read strictly in order, rowCount per column, for totalN + 1 columns.
            for (int i = 0; i <= totalN; ++i) {
                final int columnN = visibleStart + i;
                final float x = middle + scrollOffset + (columnN - index) * cellWidth;

                final float interpolation = (float) Math.min(1f, Math.max(0f, Utilities.interpolate(x, xmin, xmaxSum, 0f, 1f)));
                final float interpolationWide = (float) Math.min(1f, Math.max(0f, Utilities.interpolate(x, xmin - cellWidth, xmaxSum + cellWidth, 0f, 1f)));

                final float a = Utilities.interpolate(alphaValues, widePositions, interpolationWide);
                final float z = Utilities.interpolate(zValues, widePositions, interpolationWide);
                final float k = Utilities.interpolate(scaleValues, positions, interpolation);

                // Column height scales with k and is centred vertically; for example, two rows at
                // k 0.8 with cellHeight 6 give h 4.8, starting 4.8 above the middle.
                final float h = cellHeight * k;
                final float y = y0 - rowCount * h / 2;

                for (int j = 0; j < rowCount; ++j) {
                    final Control cell = controlPool.get(n++);
                    cell.setPosition(x, y + (j + 0.5f) * h, z);
                    cell.setAlpha(a);
                    cell.setScale(k + (cell == focusedControl ? focusedScaleDelta : 0));
                }
            }
        }
        return remaining;
    }

    /**
     * On the first binding, slots are filled in order from item index * rowCount for the first end
     * - start columns. Every other slot among the visibleColumns + 2 columns is unbound and loses
     * its listeners.
     */
    private void updateVisibleRange(int start, int end) {
        if (visibleStart == -1 || visibleEnd == -1) {
            final int totalN = end - start;
            final int nTotal = adapter.getCount();
            int n = 0;
            int index1 = index * rowCount;
            for (int i = 0; i < visibleColumns + 2; ++i) {
                for (int j = 0; j < rowCount; j++) {
                    final T control = controlPool.get(n);
                    if (i < totalN && n + index1 < nTotal) {
                        control.setOnFocusListener(focusListener);
                        control.setOnTouchListener(this);
                        adapter.bindControl(control, n + index1);
                        synchronized (lock) {
                            pendingRebind.remove(n + index1);
                        }
                    } else {
                        control.setOnFocusListener(null);
                        control.setOnTouchListener(null);
                        if (control == focusedControl) {
                            focusedControl = null;
                        }
                        adapter.unbindControl(control);
                    }
                    n++;
                }
            }
        } else {
            // Later calls touch only the columns that entered or left at each side.
            final int leftOffset = start - visibleStart;
            final int rightOffset = end - visibleEnd;

            final int nTotal = adapter.getCount();
            int n;
            int index;
            // Columns entering on the right take the slots just after the previously visible cells
            // and are bound from item visibleEnd * rowCount; slots that would go past the end of
            // the data are skipped.
            if (rightOffset > 0) {
                n = 0;
                int count = (visibleEnd - visibleStart) * rowCount;
                for (int i = 0; i < rightOffset; ++i) {
                    index = (visibleEnd + i) * rowCount;
                    for (int j = 0; j < rowCount; ++j) {
                        final T control = controlPool.get(count + n);
                        if (index + n >= nTotal) {
                            break;
                        }
                        control.setOnFocusListener(focusListener);
                        control.setOnTouchListener(this);
                        adapter.bindControl(control, index + n);
                        synchronized (lock) {
                            pendingRebind.remove(index + n);
                        }
                        n++;
                    }
                }
            } else if (rightOffset < 0) {
                int count = (-rightOffset + (visibleEnd - visibleStart) + 0) * rowCount;
                n = count - 1;
                for (int i = 0; i < -rightOffset; ++i) {
                    for (int j = 0; j < rowCount; ++j) {
                        final T control = controlPool.get(n);
                        control.setOnFocusListener(null);
                        control.setOnTouchListener(null);
                        if (control == focusedControl) {
                            focusedControl = null;
                        }
                        adapter.unbindControl(control);
                        n--;
                    }
                }
            }
            // Columns entering on the left: rotating by a positive distance moves slots from the
            // end of the pool to the front, and those slots are then bound from item start *
            // rowCount.
            if (leftOffset < 0) {
                Collections.rotate(controlPool, -leftOffset * rowCount);
                n = 0;
                for (int i = 0; i < -leftOffset; ++i) {
                    int i1 = (start + i) * rowCount;
                    for (int j = 0; j < rowCount; ++j) {
                        final T control = controlPool.get(n);
                        final int index1 = i1 + n;
                        if (index1 >= nTotal) {
                            break;
                        }
                        control.setOnFocusListener(focusListener);
                        control.setOnTouchListener(this);
                        adapter.bindControl(control, index1);
                        synchronized (lock) {
                            pendingRebind.remove(index1);
                        }
                        n++;
                    }
                }
            } else if (leftOffset > 0) {
                n = 0;
                for (int i = 0; i < leftOffset; ++i) {
                    for (int j = 0; j < rowCount; ++j) {
                        final T control = controlPool.get(n);
                        control.setOnFocusListener(null);
                        control.setOnTouchListener(null);
                        if (control == focusedControl) {
                            focusedControl = null;
                        }
                        adapter.unbindControl(control);
                        n++;
                    }
                }
                Collections.rotate(controlPool, -leftOffset * rowCount);
            }
        }

        visibleStart = start;
        visibleEnd = end;
    }

    /**
     * Only a different adapter triggers a re-read; for changed data in the same adapter,
     * notifyDataSetInvalidate is needed.
     */
    public void setAdapter(AbstractMenuAdapter<T> adapter) {
        if (this.adapter != adapter) {
            dataInvalidated = true;
        }
        this.adapter = adapter;
    }

    public int getTargetIndex() {
        return targetColumn;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Queues one step right unless the target is already the last column; the move happens in the
     * next onUpdate.
     */
    public void nextColumn() {
        if (targetColumn + 1 < totalColumns) {
            pendingScroll = 1;
            needsLayout = true;
        }
    }

    public void prevColumn() {
        if (targetColumn > 0) {
            pendingScroll = -1;
            needsLayout = true;
        }
    }

    public void notifyDataSetInvalidate() {
        dataInvalidated = true;
    }

    /**
     * Queues one item position to be rebound on the next layout pass, taking the same lock that
     * onUpdate holds while draining the queue.
     */
    public void notifyInvalidate(int index) {
        synchronized (lock) {
            pendingRebind.add(index);
            needsLayout = true;
        }
    }

    /**
     * Steps only when the previous scroll has settled at its target.
     */
    public void scrollToLeft() {
        int targetIndex = getTargetIndex();
        int index = getIndex();
        if (targetIndex == index) {
            prevColumn();
        }
    }

    public void scrollToRight() {
        int targetIndex = getTargetIndex();
        int index = getIndex();
        if (targetIndex == index) {
            nextColumn();
        }
    }

    /**
     * Every touch goes to the scroll detector first and then to the normal handling; the detector
     * exists only after init.
     */
    @Override
    public boolean onTouchEvent(@NonNull final TouchInfo touchInfo, @Nullable final Control control) {
        FdLog.d(TAG, "onTouchEvent " + touchInfo);
        scrollDetector.onTouchEvent(touchInfo, control);
        return super.onTouchEvent(touchInfo, control);
    }
}
