/*
 * A shared instance with no state that makes a new vertical, top-to-bottom LinearLayoutManager on
 * each call, since a layout manager can serve only one RecyclerView.
 */
package com.tellalix.comm_library.recyclerview.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Makes the layout manager of the app's lists: a vertical list.
 */
public class LayoutManagerFactory {

    private static final LayoutManagerFactory INSTANCE = new LayoutManagerFactory();

    public static LayoutManagerFactory getInstance() {
        return INSTANCE;
    }

    public RecyclerView.LayoutManager create(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }
}
