// Stand-in for android.arch.paging.PagedListAdapter (Paging 1.x): a RecyclerView adapter over the
// current PagedList. submitList tells the RecyclerView what changed (DiffUtil with the given
// ItemCallback, on the main thread); items the list loads later are passed on as insertions.
package android.arch.paging;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private PagedList<T> currentList;

    private final PagedList.Callback pagedListCallback = new PagedList.Callback() {
        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }
    };

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    /** Shows pagedList in place of the current list; null shows nothing. Main thread. */
    public void submitList(@Nullable PagedList<T> pagedList) {
        if (pagedList == currentList) {
            return;
        }
        PagedList<T> previous = currentList;
        if (previous != null) {
            previous.removeCallback(pagedListCallback);
        }
        currentList = pagedList;
        if (pagedList != null) {
            pagedList.addCallback(pagedListCallback);
        }
        if (previous == null) {
            if (pagedList != null && !pagedList.isEmpty()) {
                notifyItemRangeInserted(0, pagedList.size());
            }
        } else if (pagedList == null) {
            notifyItemRangeRemoved(0, previous.size());
        } else {
            final List<T> oldItems = new ArrayList<>(previous);
            final List<T> newItems = new ArrayList<>(pagedList);
            // In this stub the diff runs synchronously on the calling thread over copies of both
            // lists. Paging's PagedListAdapter instead computes it on a background thread and
            // applies the result later on the main thread.
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldItems.size();
                }

                @Override
                public int getNewListSize() {
                    return newItems.size();
                }

                @Override
                public boolean areItemsTheSame(int oldPosition, int newPosition) {
                    T oldItem = oldItems.get(oldPosition);
                    T newItem = newItems.get(newPosition);
                    if (oldItem == null || newItem == null) {
                        return oldItem == newItem;
                    }
                    return diffCallback.areItemsTheSame(oldItem, newItem);
                }

                @Override
                public boolean areContentsTheSame(int oldPosition, int newPosition) {
                    T oldItem = oldItems.get(oldPosition);
                    T newItem = newItems.get(newPosition);
                    if (oldItem == null || newItem == null) {
                        return oldItem == newItem;
                    }
                    return diffCallback.areContentsTheSame(oldItem, newItem);
                }
            }).dispatchUpdatesTo(this);
        }
    }

    @Nullable
    public PagedList<T> getCurrentList() {
        return currentList;
    }

    /** The item at position (null for a placeholder); tells the list the position is shown so it can load more. */
    @Nullable
    protected T getItem(int position) {
        currentList.loadAround(position);
        return currentList.get(position);
    }

    @Override
    public int getItemCount() {
        return currentList != null ? currentList.size() : 0;
    }
}
