/*
 * Mutable tally for one reaction type: its count, defaulting to 0, and an added flag, defaulting
 * to false. Accessors store and return values without checks.
 */
package com.bravebex.networking.model;

public class SummaryReactionItem {
    private String type = null;
    private boolean added = false;
    private int count = 0;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(final boolean added) {
        this.added = added;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }
}
