// Stand-in for android.arch.paging.LivePagedListBuilder (Paging 1.x): a LiveData of PagedLists from
// a DataSource.Factory of positional sources. While observed, the LiveData builds a list on the
// I/O executor; each time its source is invalidated (Room does so when the table changes) a new
// source and list are made.
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;

import java.util.concurrent.Executor;

public final class LivePagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    public LiveData<PagedList<Value>> build() {
        final Executor mainThreadExecutor = ArchTaskExecutor.getMainThreadExecutor();
        final Executor ioExecutor = ArchTaskExecutor.getIOThreadExecutor();
        return new ComputableLiveData<PagedList<Value>>(ioExecutor) {
            private DataSource<Key, Value> dataSource;
            private final DataSource.InvalidatedCallback callback = this::invalidate;

            @Override
            protected PagedList<Value> compute() {
                PagedList<Value> list;
                do {
                    if (dataSource != null) {
                        dataSource.removeInvalidatedCallback(callback);
                    }
                    dataSource = dataSourceFactory.create();
                    if (!(dataSource instanceof PositionalDataSource)) {
                        throw new IllegalArgumentException("Only positional data sources are supported: " + dataSource);
                    }
                    dataSource.addInvalidatedCallback(callback);
                    list = new PagedList<>((PositionalDataSource<Value>) dataSource, config, mainThreadExecutor, ioExecutor);
                } while (list.isDetached());
                return list;
            }
        }.getLiveData();
    }
}
