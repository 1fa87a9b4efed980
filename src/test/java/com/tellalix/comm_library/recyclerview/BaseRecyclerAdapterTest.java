/*
 * Checks that an adapter holding one head view and six items counts the head view in its
 * positions. It checks this twice: once through getItemCount and getItem, and once through real
 * clicks on rows laid out by a RecyclerView. Each click records the adapter position it reports.
 */
package com.tellalix.comm_library.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalix.comm_library.recyclerview.common.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** HomeFragment's menu relies on positions that count the head view: 1..6 are menu items 1..6. */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    /**
     * Holders made here record the position of each click in clicks, which the test compares with
     * the positions it clicked.
     */
    static class MenuAdapter extends BaseRecyclerAdapter<String, BaseViewHolder> {
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = new BaseViewHolder(new TextView(parent.getContext()));
            // The listener is set before initEvent, and every holder the RecyclerView creates goes
            // through this path, so any row can report its clicks.
            holder.setOnItemClickListener((view, position) -> clicks.add(position));
            holder.initEvent();
            return holder;
        }

        @Override
        public void bindHolder(BaseViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position));
        }
    }

    @Test
    public void positionsCountTheHeadView() {
        MenuAdapter adapter = new MenuAdapter();
        adapter.setData(Arrays.asList("item 1", "item 2", "item 3", "item 4", "item 5", "item 6"));
        adapter.addHeadView(new View(RuntimeEnvironment.getApplication()));
        // The count is the six items plus one for the head view.
        assertEquals(7, adapter.getItemCount());
        // Position 0 belongs to the head view, so it maps to no item.
        assertNull(adapter.getItem(0));
        // Item positions are shifted by one for the head view: position 3 gives the third item, at
        // data index 2.
        assertEquals("item 3", adapter.getItem(3));
        assertEquals("item 6", adapter.getItem(6));

        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        // The 2000 px exact height gives the list room to lay out every row up to position 6; a
        // row that was not laid out would give a null holder below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View third = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("item 3", ((TextView) third).getText().toString());
        third.performClick();
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        // The clicks report adapter positions that count the head view (3 and 6), not data indexes
        // 2 and 5.
        assertEquals(Arrays.asList(3, 6), adapter.clicks);
    }
}
