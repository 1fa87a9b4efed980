/*
 * Keeps a list of items and lays out an optional head view, the items, then an optional load-more
 * footer as one run of adapter positions. getItemCount and getItemViewType both derive that layout
 * from headView, data and footerShown, so each change to them is followed by notifyDataSetChanged.
 * Item rows get view type 0 and are made and bound by the subclass. The head and footer are
 * wrapped in plain holders and never bound. WrapperRecyclerView reaches the footer view through
 * getLoadMoreFooterView to show a failure.
 */
package com.tellalix.comm_library.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tellalix.comm_library.recyclerview.common.DefaultLoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, with an optional head view before them and an optional load-more
 * footer after them. Positions are adapter positions: with a head view, position 0 is the head
 * and the item at position p is data item p - 1. Subclasses make and bind the item holders.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both sentinel types sit far from 0, the one type used for item rows, so head and footer
     * holders never reach createHolder or get recycled as item holders.
     */
    private static final int TYPE_HEAD = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final List<T> data = new ArrayList<>();
    private View headView;
    private View loadMoreFooterView;
    private boolean footerShown;

    public abstract VH createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(VH holder, int position);

    public void addHeadView(View headView) {
        this.headView = headView;
        notifyDataSetChanged();
    }

    private int getHeadCount() {
        return headView == null ? 0 : 1;
    }

    /** The item at an adapter position, or null at the head, the footer or out of range. */
    public T getItem(int position) {
        // With a head view, position 3 gives index 2, and position 0 gives -1 and so null.
        int index = position - getHeadCount();
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    /**
     * Returns the live list, so changes made through it skip notifyDataSetChanged until some other
     * call notifies.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setLoadMoreFooterView(View footerView) {
        this.loadMoreFooterView = footerView;
    }

    View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    /**
     * A default footer is switched back to its spinner first, so one that showed an error reads as
     * loading again. It notifies only when the footer was hidden.
     */
    public void showLoadMoreFooter() {
        if (loadMoreFooterView instanceof DefaultLoadMoreFooterView) {
            ((DefaultLoadMoreFooterView) loadMoreFooterView).showLoading();
        }
        if (!footerShown) {
            footerShown = true;
            notifyDataSetChanged();
        }
    }

    public void hideLoadMoreFooter() {
        if (footerShown) {
            footerShown = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The footer counts only when it is shown and a view is set: with a head, 5 items and a
        // shown footer, 1 + 5 + 1 = 7.
        return getHeadCount() + data.size() + (footerShown && loadMoreFooterView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadCount()) {
            return TYPE_HEAD;
        }
        // Past the head and the data only the footer remains: with a head and 5 items, position 6
        // is the footer.
        return position - getHeadCount() < data.size() ? 0 : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD || viewType == TYPE_FOOTER) {
            View view = viewType == TYPE_HEAD ? headView : loadMoreFooterView;
            // A view has at most one parent, so a head or footer still attached elsewhere is
            // detached before a new holder wraps it.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // Passes the adapter position, not the data index, so with a head view the subclass
            // must subtract one or use getItem.
            bindHolder((VH) holder, position);
        }
    }
}
