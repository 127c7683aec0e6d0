package com.bravebex.basevr.controls.menus;

import com.bravebex.basevr.controls.Control;

/**
 * Feeds an AbstractColumnsMenuControl: makes the cell controls and binds them to item positions.
 */
public interface AbstractMenuAdapter<T extends Control> {
    int getCount();

    int getColumns();

    int getRows();

    T createControl(float cellWidth, float cellHeight);

    void bindControl(T control, int index);

    void unbindControl(T control);

    void removeControl(T control);
}
