/*
 * Checks that tapping tabs of a three-tab bottom bar reports, in order, the old tab's unselection,
 * the new tab's selection with the old position, and then a reselection when the same tab is
 * tapped again, and that the selected state moves to the tapped tab.
 */
package com.tellalix.thermometer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellalix.thermometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** HomeActivity switches fragments from these callbacks. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    @Test
    public void tapsReportSelectionUnselectionAndReselection() {
        Context context = RuntimeEnvironment.getApplication();
        BottomBar bar = new BottomBar(context);
        for (String title : new String[]{"info", "home", "setting"}) {
            bar.addItem(new BottomBarTab(context, R.drawable.icon_back, title));
        }
        // The middle tab starts as current, so the first tap on tab 0 is a change from position 1
        // and not a reselection.
        bar.setCurrentItem(1);
        List<String> calls = new ArrayList<>();
        bar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                calls.add("selected " + position + " from " + prePosition);
            }

            @Override
            public void onTabUnselected(int position) {
                calls.add("unselected " + position);
            }

            @Override
            public void onTabReselected(int position) {
                calls.add("reselected " + position);
            }
        });

        // The first click changes the current tab and yields two calls; the second hits the tab
        // that is already current and yields only the reselection.
        bar.getChildAt(0).performClick();
        bar.getChildAt(0).performClick();
        assertEquals(List.of("unselected 1", "selected 0 from 1", "reselected 0"), calls);
        assertTrue(bar.getChildAt(0).isSelected() && !bar.getChildAt(1).isSelected());
    }
}
