/*
 * Reserves space under list items in getItemOffsets and paints the divider into that space in
 * onDraw. Both apply the same position rules: below every item but the last unless showLastDivider
 * is set, and above position 0 only with showFirstDivider. The drawable starts as the theme's
 * listDivider and may be replaced by setDrawable. A null drawable turns both steps off.
 */
package com.tellalix.comm_library.recyclerview.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal divider between the items of a vertical list, the theme's list divider unless
 * another drawable is set; optionally also above the first item and below the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean showFirstDivider;
    private boolean showLastDivider;

    public DividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // A theme without listDivider gives null here, which disables the decoration.
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setDrawable(Context context, @DrawableRes int drawableId) {
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    public void setShowFirstDivider(boolean showFirstDivider) {
        this.showFirstDivider = showFirstDivider;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    private int dividerHeight() {
        // A drawable without an intrinsic height reports a value below 1, so it still gets 1 px.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION marks a view whose adapter position is not known, such as one being removed,
        // and it gets no space.
        if (divider == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && showFirstDivider) {
            outRect.top = dividerHeight();
        }
        // With 5 items, positions 0 to 3 always get bottom space, and position 4 gets it only when
        // showLastDivider is set.
        if (position < state.getItemCount() - 1 || showLastDivider) {
            outRect.bottom = dividerHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Dividers span the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && showFirstDivider) {
                // Painted into the space that getItemOffsets reserved above the first item.
                divider.setBounds(left, child.getTop() - height, right, child.getTop());
                divider.draw(c);
            }
            if (position < state.getItemCount() - 1 || showLastDivider) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                divider.draw(c);
            }
        }
    }
}
