/*
 * Wraps an ArrayList so that, between freeze and unfreeze, structural changes are queued instead
 * of applied. This lets a caller read by index over a stable list while other calls keep adding
 * and removing. Every method locks on the items list, and unfreeze replays the queue in a fixed
 * order: clear, then adds, then removals.
 */
package com.bravebex.basevr.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FreezableArrayList<E> {

    private static final String TAG = FreezableArrayList.class.getCanonicalName();

    private final ArrayList<E> items = new ArrayList<>();
    private boolean frozen = false;
    private final ArrayList<E> pendingAdds = new ArrayList<>();
    private final ArrayList<E> pendingRemovals = new ArrayList<>();
    private boolean clearPending = false;

    public void add(E item) {
        synchronized (items) {
            if (frozen) {
                pendingAdds.add(item);
                FdLog.d(TAG, "Add during freezed");
            } else {
                items.add(item);
            }
        }
    }

    public void remove(E item) {
        synchronized (items) {
            if (frozen) {
                pendingRemovals.add(item);
                FdLog.d(TAG, "Remove during freezed");
            } else {
                items.remove(item);
            }
        }
    }

    public void remove(int index) {
        synchronized (items) {
            if (frozen) {
                // The index is resolved against the current list at once, and the element itself
                // is queued. On unfreeze, removeAll drops every equal element, not only the one at
                // this position.
                pendingRemovals.add(items.get(index));
                FdLog.d(TAG, "Remove by index during freezed");
            } else {
                items.remove(index);
            }
        }
    }

    public void clear() {
        synchronized (items) {
            if (frozen) {
                // Only a flag is set, and the clear is replayed before the adds. So add(x)
                // followed by clear() while frozen still leaves [x] after unfreeze.
                clearPending = true;
                FdLog.d(TAG, "Clear scheduled during freezed");
            } else {
                items.clear();
            }
        }
    }

    public int size() {
        synchronized (items) {
            return items.size();
        }
    }

    public void sort(Comparator<E> comparator) {
        synchronized (items) {
            // Sorting is not deferred, so it reorders the list even while frozen.
            Collections.sort(items, comparator);
        }
    }

    public boolean contains(E item) {
        synchronized (items) {
            return items.contains(item);
        }
    }

    public E get(int i) {
        synchronized (items) {
            return items.get(i);
        }
    }

    public boolean isEmpty() {
        synchronized (items) {
            return items.isEmpty();
        }
    }

    public void freeze() {
        synchronized (items) {
            frozen = true;
        }
    }

    public void unfreeze() {
        synchronized (items) {
            applyPending();
            frozen = false;
        }
    }

    /**
     * Runs with the items lock held. Removals go last: with [a] frozen, remove(a) then add(a)
     * gives [a, a] after the adds and [] after removeAll.
     */
    private void applyPending() {
        if(clearPending) {
            items.clear();
            clearPending = false;
        }
        if(!pendingAdds.isEmpty()) {
            items.addAll(pendingAdds);
            pendingAdds.clear();
        }
        if(!pendingRemovals.isEmpty()) {
            items.removeAll(pendingRemovals);
            pendingRemovals.clear();
        }
    }
}
