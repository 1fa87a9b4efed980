/*
 * Checks the first-run guide. Opening GuideViewActivity clears the first-load flag, and its pager
 * holds four pages. The first three show the guide images as backgrounds. The fourth carries a
 * button that finishes the guide and opens AccountActivity on its LoginFragment.
 */
package com.tellalix.thermometer.module.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.account.view.LoginFragment;
import com.tellalix.thermometer.module.home.prefs.FirstLoadPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideViewActivityTest {

    /** The page the pager shows: the child at its scroll position. */
    private static View shownPage(ViewPager pager) {
        // Matches by left edge rather than child index, because the pager's children are not kept
        // in page order; with no page margin and width 480, item 2 scrolls to 960 and the page
        // laid out at 960 is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child sits at the scroll offset, for example when the pager has not been
        // laid out.
        throw new AssertionError("no page shown");
    }

    @Test
    public void pagesThroughTheThreeImagesAndTheLastPagesButtonOpensLogin() {
        // Set true first so that the false read right after the start proves the activity cleared
        // it.
        FirstLoadPrefs.setFirstLoad(AppHost.app(), true);
        Activity guide = AppHost.start(new Intent(AppHost.app(), GuideViewActivity.class));
        assertFalse(FirstLoadPrefs.isFirstLoad(AppHost.app()));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view);
        assertEquals(4, pager.getAdapter().getCount());
        int[] images = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three};
        // Runs to 3 inclusive to visit all four pages; only the first three have images.
        for (int i = 0; i <= 3; i++) {
            pager.setCurrentItem(i, false);
            // Runs the main looper so the pager lays out the new page and applies the scroll
            // before shownPage looks.
            shadowOf(Looper.getMainLooper()).idle();
            View page = shownPage(pager);
            if (i < 3) {
                // The shadow reports which drawable resource the page's background was created
                // from.
                assertEquals(images[i], shadowOf(page.getBackground()).getCreatedFromResId());
            } else {
                assertTrue(page.findViewById(R.id.to_experience).isShown());
                page.findViewById(R.id.to_experience).performClick();
            }
        }

        // The last page's button finished the guide; AppHost.follow gives the activity it started.
        assertTrue(guide.isFinishing());
        Activity account = AppHost.follow(guide);
        assertEquals(AccountActivity.class, account.getClass());
        assertTrue(account.getFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof LoginFragment);
    }
}
