/*
 * Stand-in for the IM UI kit (not served): a RecyclerView adapter over a list of items of several view types that asks for older items when scrolled to the top.
 */
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses say which view type an item has (getViewType) and build and bind the holders.
 * When the list is scrolled to its top, the fetch-more listener is asked once for older items;
 * the answer comes back through fetchMoreComplete (items to put in front) or fetchMoreEnd (no
 * more).
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<K> {

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    protected final RecyclerView recyclerView;
    protected final Context context;
    protected final List<T> data;

    private RequestFetchMoreListener fetchMoreListener;
    private boolean fetchMoreEnable = true;
    private boolean fetching;

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        this.data = data == null ? new ArrayList<T>() : data;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy <= 0 && !rv.canScrollVertically(-1)) {
                    requestFetchMore();
                }
            }
        });
    }

    /** The view type of this item; equal types share holders. */
    protected abstract int getViewType(T item);

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(Collection<? extends T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        fetchMoreEnable = true;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
        if (data.size() > 1) {
            notifyItemChanged(data.size() - 2);
        }
    }

    public void remove(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
        if (position < data.size()) {
            notifyItemChanged(position);
        }
    }

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        this.fetchMoreListener = listener;
    }

    /** Older items arrived: they go in front (oldest first) and the view keeps its place. */
    public void fetchMoreComplete(List<T> older) {
        fetching = false;
        if (older == null || older.isEmpty()) {
            fetchMoreEnd();
            return;
        }
        data.addAll(0, older);
        notifyItemRangeInserted(0, older.size());
        notifyItemChanged(older.size());
    }

    /** There is nothing older: stop asking. */
    public void fetchMoreEnd() {
        fetching = false;
        fetchMoreEnable = false;
    }

    private void requestFetchMore() {
        if (!fetchMoreEnable || fetching || fetchMoreListener == null || data.isEmpty()) {
            return;
        }
        fetching = true;
        recyclerView.post(() -> fetchMoreListener.onFetchMoreRequested());
    }
}
