// Stand-in for android.arch.paging.DataSource (Paging 1.x): a source of pages that can be
// invalidated once, after which a new one must be made through its Factory.
package android.arch.paging;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DataSource<Key, Value> {

    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }

    public interface InvalidatedCallback {
        void onInvalidated();
    }

    private final AtomicBoolean invalid = new AtomicBoolean(false);
    private final CopyOnWriteArrayList<InvalidatedCallback> invalidatedCallbacks = new CopyOnWriteArrayList<>();

    DataSource() {
    }

    public void addInvalidatedCallback(InvalidatedCallback callback) {
        invalidatedCallbacks.add(callback);
    }

    public void removeInvalidatedCallback(InvalidatedCallback callback) {
        invalidatedCallbacks.remove(callback);
    }

    /** Marks this source as stale; the callbacks run once, on the calling thread. */
    public void invalidate() {
        if (invalid.compareAndSet(false, true)) {
            for (InvalidatedCallback callback : invalidatedCallbacks) {
                callback.onInvalidated();
            }
        }
    }

    public boolean isInvalid() {
        return invalid.get();
    }
}
