/*
 * Mutable holder for one interval: an index, a count and a list of ResourceItem entries. The count
 * is set on its own, not derived from the list's size, so the two may differ.
 */
package com.bravebex.networking.model;

import java.util.List;

public class TimelineIntervalItem {
    private int index;
    private int count;
    private List<ResourceItem> items;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ResourceItem> getItems() {
        return items;
    }

    public void setItems(List<ResourceItem> items) {
        this.items = items;
    }
}
