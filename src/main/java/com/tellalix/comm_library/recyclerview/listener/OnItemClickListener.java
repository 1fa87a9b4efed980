package com.tellalix.comm_library.recyclerview.listener;

import android.view.View;

/**
 * A tap on a list item; position is the adapter position (a head view counts).
 */
public interface OnItemClickListener {
    /**
     * With a head view, the data index is position - 1.
     */
    void onItemClick(View view, int position);
}
