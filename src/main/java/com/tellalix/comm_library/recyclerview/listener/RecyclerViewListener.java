package com.tellalix.comm_library.recyclerview.listener;

/**
 * WrapperRecyclerView's pull to refresh, and its request for more items once the list is scrolled
 * to its end.
 */
public interface RecyclerViewListener {
    /**
     * Called on the main thread when the user pulls down.
     */
    void onRefresh();

    /**
     * @param loadItem the items scrolled through, up to the last one visible
     * @param allItem  the items in the list
     */
    void onLoadMore(int loadItem, int allItem);
}
