/*
 * Lays out tabs added one by one in a horizontal row with equal widths. It keeps one selected
 * index, which both taps and setCurrentItem move. A change marks only the new tab selected, then
 * tells the listener of the old tab leaving before the new one arriving. Choosing the current tab
 * only reports a reselection.
 */
package com.tellalix.thermometer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of BottomBarTabs, one of them selected. A tap on another tab selects it; a tap on the
 * selected one reports a reselection.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * -1 until the first selection. The first setCurrentItem is therefore never a reselection; it
     * reports prePosition -1 and makes no onTabUnselected call.
     */
    private int currentPosition = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(BottomBarTab tab) {
        // Taken before adding, so the first tab is 0 and each tab's click passes its own index.
        final int position = tabs.size();
        tabs.add(tab);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 splits the row evenly: four tabs on a 400px bar get 100px each.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects a tab as a tap on it would, telling the listener. */
    public void setCurrentItem(int position) {
        if (position == currentPosition) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        int prePosition = currentPosition;
        for (int i = 0; i < tabs.size(); i++) {
            // A position outside the tabs deselects every tab yet still becomes currentPosition.
            tabs.get(i).setSelected(i == position);
        }
        currentPosition = position;
        if (listener != null) {
            // Switching from 1 to 2 calls onTabUnselected(1), then onTabSelected(2, 1).
            if (prePosition >= 0) {
                listener.onTabUnselected(prePosition);
            }
            listener.onTabSelected(position, prePosition);
        }
    }
}
