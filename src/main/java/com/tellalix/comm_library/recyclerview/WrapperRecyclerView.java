/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and turns gestures into listener calls. A pull runs
 * onRefresh, and each scroll event runs checkLoadMore, which calls onLoadMore when the last
 * adapter position is visible. Three flags gate load more: the caller sets loadMoreEnabled and
 * hasMoreData, and loadingMore is set here and cleared only by finishLoadMore or
 * showLoadMoreError, so at most one request is outstanding. A running refresh also blocks load
 * more until finishRefresh.
 */
package com.tellalix.comm_library.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tellalix.comm_library.recyclerview.common.DefaultLoadMoreFooterView;
import com.tellalix.comm_library.recyclerview.listener.RecyclerViewListener;

/**
 * RecyclerView inside a SwipeRefreshLayout. Pulling down asks the listener to refresh; scrolling
 * to the last item asks it for more, once at a time, while load more is enabled and more data is
 * expected. The caller ends each with finishRefresh or finishLoadMore.
 */
public class WrapperRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private RecyclerViewListener listener;
    private boolean loadMoreEnabled = true;
    private boolean hasMoreData = true;
    private boolean loadingMore;

    public WrapperRecyclerView(Context context) {
        this(context, null);
    }

    public WrapperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        // The RecyclerView is the refresh layout's only child, the view a pull acts on, and both
        // fill this frame.
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Runs on every scroll step, so checkLoadMore relies on loadingMore, not on scroll
                // direction, to avoid repeated requests.
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        if (listener == null || !loadMoreEnabled || !hasMoreData || loadingMore || refreshLayout.isRefreshing()
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        // The count includes any head and footer rows. With 20 rows and row 19 visible, 19 >= 19
        // holds and onLoadMore(20, 20) is called. An empty adapter never asks.
        if (count > 0 && last >= count - 1) {
            // Set before calling the listener, so later scroll events are ignored until
            // finishLoadMore or showLoadMoreError clears it.
            loadingMore = true;
            listener.onLoadMore(last + 1, count);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRecyclerViewListener(RecyclerViewListener listener) {
        this.listener = listener;
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    public void setHasMoreData() {
        hasMoreData = true;
    }

    public void setNoMoreData() {
        hasMoreData = false;
    }

    public void finishRefresh() {
        // Hides the spinner and ends isRefreshing, which until then keeps checkLoadMore from
        // asking for more.
        refreshLayout.setRefreshing(false);
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    /** Ends the load and leaves the footer showing the failure; the next scroll to the end retries. */
    public void showLoadMoreError() {
        loadingMore = false;
        // Only a BaseRecyclerAdapter with the default footer view can show the error. Otherwise
        // only loadingMore is cleared.
        if (recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
            if (adapter.getLoadMoreFooterView() instanceof DefaultLoadMoreFooterView) {
                // showLoadMoreFooter resets a default footer to loading, so showError must come
                // after it.
                adapter.showLoadMoreFooter();
                ((DefaultLoadMoreFooterView) adapter.getLoadMoreFooterView()).showError();
            }
        }
    }
}
