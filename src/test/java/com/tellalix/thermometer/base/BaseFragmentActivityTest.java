/*
 * Runs a host activity whose first fragment comes from createFragment, pushes a second fragment,
 * and checks how back behaves. The first back press pops the second fragment. The next back press,
 * with only the first fragment left, finishes the activity.
 */
package com.tellalix.thermometer.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.AppActivity;
import com.tellalix.thermometer.base.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    public static class Page extends BaseFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.view_progress;
        }

        @Override
        protected void initViews(View root, Bundle savedInstanceState) {
        }
    }

    /**
     * A separate subclass, so the pushed fragment is a different class from the first one.
     */
    public static class Next extends Page {
    }

    public static class Host extends AppActivity {
        @Override
        protected BaseFragment createFragment() {
            return new Page();
        }
    }

    @Test
    public void backPopsFragmentsAndFinishesOnTheFirst() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.startFragment(new Next(), 1);
        // Idling the main looper and then running pending transactions makes the commit take
        // effect before the back stack is counted.
        shadowOf(Looper.getMainLooper()).idle();
        host.getFragmentManager().executePendingTransactions();
        // Two entries means the first fragment also sits on the back stack, alongside the pushed
        // one.
        assertEquals(2, host.getFragmentManager().getBackStackEntryCount());

        host.onBackPressed();
        host.getFragmentManager().executePendingTransactions();
        assertEquals(1, host.getFragmentManager().getBackStackEntryCount());
        assertFalse(host.isFinishing());

        // With one entry left, back finishes the activity rather than popping to an empty stack.
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
