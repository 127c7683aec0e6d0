/*
 * Arranges one control per adapter item on a horizontal arc and refreshes them lazily in onUpdate
 * from flags set by setAdapter, setCellSize and the notify methods. An invalidation recreates the
 * controls only when their count, cell size or adapter differs and otherwise keeps them; it then
 * triggers a data change, which rebinds each control and places it on the arc around the control's
 * center. The layout resizes itself to the combined cell width, and that size sets the arc's
 * center.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.ArrayList;

public class ActionsMenuControl<T extends Control> extends FrameLayout {
    private float cellWidth = 2.5f;
    private float cellHeight = 2.5f;
    /**
     * The arc radius; angleStep is the spacing between neighboring items in radians.
     */
    private float radius = 15f;
    private float angleStep = 0.3f;
    private ActionsMenuAdapter<T> adapter = null;

    private boolean datasetInvalidated = false;
    private boolean datasetChanged = false;

    private ArrayList<T> items = null;
    /**
     * Remembers the adapter that created the current controls, so they are released through it
     * even after setAdapter switches adapters.
     */
    private ActionsMenuAdapter<T> itemsAdapter = null;
    private boolean cellSizeChanged = false;

    public ActionsMenuControl(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    public void setCellSize(final float width, final float height) {
        cellHeight = height;
        cellWidth = width;
        cellSizeChanged = true;
        datasetInvalidated = true;
    }

    @Override
    public void onUpdate(final long deltaTime) {
        super.onUpdate(deltaTime);
        if (adapter == null) {
            return;
        }

        if (datasetInvalidated) {
            datasetInvalidated = false;
            int count = adapter.getCount();
            // Controls are recreated only when the count, cell size or adapter differs; otherwise
            // the existing ones are rebound.
            if (items == null || items.size() != count || cellSizeChanged || itemsAdapter != adapter) {
                cellSizeChanged = false;
                if (items != null) {
                    for (T control : items) {
                        itemsAdapter.removeControl(control);
                        removeControl(control);
                    }
                }

                itemsAdapter = adapter;
                items = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    T itemControl = adapter.createControl(cellWidth, cellHeight);
                    addControl(itemControl);
                    items.add(itemControl);
                }
                // The width becomes cellWidth * count, so the center cx used for the arc is half
                // the combined cell width.
                setSize(cellWidth * count, cellHeight);
            }

            // An empty adapter leaves nothing to place, so no data change is triggered.
            datasetChanged = adapter.getCount() > 0;
        }

        if (datasetChanged) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            int count = adapter.getCount();

            datasetChanged = false;

            int index = 0;
            if (count > 0) {
                // items are laid out on an arc, centered around the middle of the control
                float angle = -(count - 1) * angleStep / 2f;
                for (T control : items) {
                    // With 3 items and angleStep 0.3 the angles are -0.3, 0 and 0.3; at radius 15
                    // the outer items sit 15 * sin(0.3) ≈ 4.43 to each side and 15 * cos(0.3) - 15
                    // ≈ -0.67 in z, while the middle one stays at z 0.
                    float xpos = cx + (float) (radius * Math.sin(angle));
                    float zpos = (float) (radius * Math.cos(angle)) - radius;
                    adapter.bindControl(control, index);
                    control.setPosition(xpos, cy, zpos);
                    // Each item is turned by its own arc angle, and all items share the same -0.1π
                    // tilt about X.
                    control.setPostRotateY(angle);
                    control.setPostRotateX(-0.1 * Math.PI);
                    control.setAlpha(1f);
                    angle += angleStep;
                    index++;
                }
            }
        }
    }

    public void setAdapter(final ActionsMenuAdapter<T> adapter) {
        // Only a different adapter forces a rebuild check; the same adapter leaves the current
        // controls as they are.
        if (this.adapter != adapter) {
            datasetInvalidated = true;
        }
        this.adapter = adapter;
    }

    public void notifyDataSetChanged() {
        datasetChanged = true;
    }

    public void notifyDataSetInvalidated() {
        datasetInvalidated = true;
    }

    public interface ActionsMenuAdapter<T extends Control> {
        void bindControl(T control, int index);
        T createControl(float cellWidth, float cellHeight);
        void removeControl(T control);
        int getCount();
    }
}
