// Stand-in for android.arch.paging.PagedList (Paging 1.x): a List that loads its items page by
// page from a PositionalDataSource. The first pages are loaded when the list is made (on a
// background thread); later pages load on the background executor when loadAround nears the end
// of the loaded items, and are added on the main thread, where Callbacks hear of them. With
// placeholders the size is the source's total count and items not loaded yet are null.
package android.arch.paging;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class PagedList<T> extends AbstractList<T> {

    public static class Config {
        public final int pageSize;
        public final int prefetchDistance;
        public final boolean enablePlaceholders;
        public final int initialLoadSizeHint;

        private Config(int pageSize, int prefetchDistance, boolean enablePlaceholders, int initialLoadSizeHint) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.enablePlaceholders = enablePlaceholders;
            this.initialLoadSizeHint = initialLoadSizeHint;
        }

        public static final class Builder {
            private int pageSize = -1;
            private boolean enablePlaceholders = true;

            public Builder setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                this.enablePlaceholders = enablePlaceholders;
                return this;
            }

            /** The prefetch distance is one page and the first load three pages. */
            public Config build() {
                if (pageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                return new Config(pageSize, pageSize, enablePlaceholders, pageSize * 3);
            }
        }
    }

    /** Told on the main thread of items loaded after the list was made. */
    public abstract static class Callback {
        public abstract void onChanged(int position, int count);

        public abstract void onInserted(int position, int count);

        public abstract void onRemoved(int position, int count);
    }

    private final PositionalDataSource<T> dataSource;
    private final Config config;
    private final Executor mainThreadExecutor;
    private final Executor backgroundThreadExecutor;
    private final List<T> loaded = new ArrayList<>();
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    /** The source's count of all items, or -1 when it did not tell. */
    private int totalCount = -1;
    private boolean endReached;
    private boolean loading;
    private boolean detached;
    private int lastLoadAround;

    /** Makes the list and loads its first pages on the calling thread. */
    PagedList(PositionalDataSource<T> dataSource, Config config, Executor mainThreadExecutor, Executor backgroundThreadExecutor) {
        this.dataSource = dataSource;
        this.config = config;
        this.mainThreadExecutor = mainThreadExecutor;
        this.backgroundThreadExecutor = backgroundThreadExecutor;
        final boolean[] delivered = {false};
        dataSource.loadInitial(
                new PositionalDataSource.LoadInitialParams(0, config.initialLoadSizeHint, config.pageSize, config.enablePlaceholders),
                new PositionalDataSource.LoadInitialCallback<T>() {
                    @Override
                    public void onResult(List<T> data, int position, int totalCount) {
                        deliverInitial(data, position, totalCount);
                        delivered[0] = true;
                    }

                    @Override
                    public void onResult(List<T> data, int position) {
                        deliverInitial(data, position, -1);
                        delivered[0] = true;
                    }
                });
        if (!delivered[0]) {
            // The source gave up (it invalidated itself): this list stays empty and detached.
            detached = true;
            endReached = true;
        }
    }

    private void deliverInitial(List<T> data, int position, int totalCount) {
        if (position != 0) {
            throw new IllegalArgumentException("The first load was asked for position 0 but starts at " + position);
        }
        loaded.addAll(data);
        this.totalCount = totalCount;
        endReached = data.size() < config.initialLoadSizeHint || (totalCount >= 0 && loaded.size() >= totalCount);
    }

    @Override
    public T get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        return index < loaded.size() ? loaded.get(index) : null;
    }

    @Override
    public int size() {
        return config.enablePlaceholders && totalCount > loaded.size() ? totalCount : loaded.size();
    }

    /** True once the source was invalidated: the list loads no more. */
    public boolean isDetached() {
        return detached || dataSource.isInvalid();
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Tells the list that the item at index is shown; loads the next page when it is near the end. Main thread. */
    public void loadAround(int index) {
        lastLoadAround = index;
        scheduleLoadIfNeeded();
    }

    private void scheduleLoadIfNeeded() {
        if (loading || endReached || detached || lastLoadAround < loaded.size() - config.prefetchDistance) {
            return;
        }
        loading = true;
        final int start = loaded.size();
        backgroundThreadExecutor.execute(() -> loadPage(start));
    }

    private void loadPage(final int start) {
        final boolean[] delivered = {false};
        if (!dataSource.isInvalid()) {
            dataSource.loadRange(new PositionalDataSource.LoadRangeParams(start, config.pageSize),
                    new PositionalDataSource.LoadRangeCallback<T>() {
                        @Override
                        public void onResult(final List<T> data) {
                            delivered[0] = true;
                            mainThreadExecutor.execute(() -> appendPage(start, data));
                        }
                    });
        }
        if (!delivered[0]) {
            mainThreadExecutor.execute(() -> {
                loading = false;
                detached = true;
            });
        }
    }

    private void appendPage(int start, List<T> data) {
        loading = false;
        if (detached || start != loaded.size()) {
            return;
        }
        int sizeBefore = size();
        loaded.addAll(data);
        endReached = data.size() < config.pageSize || (totalCount >= 0 && loaded.size() >= totalCount);
        for (Callback callback : callbacks) {
            if (data.isEmpty()) {
                break;
            }
            if (sizeBefore > start) {
                // The placeholders of these positions became items.
                callback.onChanged(start, data.size());
            } else {
                callback.onInserted(start, data.size());
            }
        }
        scheduleLoadIfNeeded();
    }
}
