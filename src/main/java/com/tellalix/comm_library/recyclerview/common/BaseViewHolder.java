package com.tellalix.comm_library.recyclerview.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tellalix.comm_library.recyclerview.listener.OnItemClickListener;

/**
 * ViewHolder whose item taps go to its OnItemClickListener once initEvent has been called.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private OnItemClickListener onItemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Routes a tap on the item view to the listener with the item's adapter position. */
    public void initEvent() {
        // Call once per holder after it is made; the listener may be set before or after, since it
        // is read at tap time.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION while the holder is being removed or the adapter awaits a layout;
                // such taps are dropped.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }
}
