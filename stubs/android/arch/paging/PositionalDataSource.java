// Stand-in for android.arch.paging.PositionalDataSource (Paging 1.x): a DataSource addressed by
// item position, with the members Room's LimitOffsetDataSource (room-runtime 1.1.1) uses.
package android.arch.paging;

import java.util.List;

public abstract class PositionalDataSource<T> extends DataSource<Integer, T> {

    public static class LoadInitialParams {
        public final int requestedStartPosition;
        public final int requestedLoadSize;
        public final int pageSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(int requestedStartPosition, int requestedLoadSize, int pageSize, boolean placeholdersEnabled) {
            this.requestedStartPosition = requestedStartPosition;
            this.requestedLoadSize = requestedLoadSize;
            this.pageSize = pageSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadRangeParams {
        public final int startPosition;
        public final int loadSize;

        public LoadRangeParams(int startPosition, int loadSize) {
            this.startPosition = startPosition;
            this.loadSize = loadSize;
        }
    }

    public abstract static class LoadInitialCallback<T> {
        /** The first loaded items, the position of the first of them, and the count of all items. */
        public abstract void onResult(List<T> data, int position, int totalCount);

        /** The first loaded items when the count of all items is unknown. */
        public abstract void onResult(List<T> data, int position);
    }

    public abstract static class LoadRangeCallback<T> {
        public abstract void onResult(List<T> data);
    }

    public abstract void loadInitial(LoadInitialParams params, LoadInitialCallback<T> callback);

    public abstract void loadRange(LoadRangeParams params, LoadRangeCallback<T> callback);

    /**
     * Where the initial load starts: the requested position rounded down to a page boundary, moved
     * back so that a full initial load fits before totalCount, and never below 0.
     */
    public static int computeInitialLoadPosition(LoadInitialParams params, int totalCount) {
        int pageSize = Math.max(1, params.pageSize);
        int pageStart = params.requestedStartPosition / pageSize * pageSize;
        int lastFullStart = (totalCount - params.requestedLoadSize + pageSize - 1) / pageSize * pageSize;
        return Math.max(0, Math.min(pageStart, lastFullStart));
    }

    /** How many items the initial load takes from initialLoadPosition: the request, cut at totalCount. */
    public static int computeInitialLoadSize(LoadInitialParams params, int initialLoadPosition, int totalCount) {
        return Math.min(totalCount - initialLoadPosition, params.requestedLoadSize);
    }
}
