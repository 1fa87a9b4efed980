/*
 * Checks the singleton ActivityStack with activities created by Robolectric and pushed by hand.
 * currentActivity must skip finishing activities. finishActivitiesAbove must finish only those
 * above the given one, and finishActivityByClass must match the exact class.
 */
package com.tellalix.thermometer.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    /**
     * Two distinct classes, so finishing by class can spare one kind.
     */
    public static class First extends Activity {
    }

    public static class Second extends Activity {
    }

    private final ActivityStack stack = ActivityStack.getInstance();

    @Before
    public void emptyStack() {
        // The stack is a singleton shared by all tests, so it is emptied before each one.
        stack.finishAllActivities();
    }

    private <T extends Activity> T pushed(Class<T> type) {
        // Only created, not resumed; push is what puts it on the stack.
        T activity = Robolectric.buildActivity(type).create().get();
        stack.push(activity);
        return activity;
    }

    @Test
    public void currentSkipsAndDropsFinishingActivities() {
        Activity bottom = pushed(First.class);
        Activity top = pushed(Second.class);
        top.finish();

        // The finishing top is passed over, so bottom counts as current.
        assertSame(bottom, stack.currentActivity());
        stack.finishCurrentActivity();
        assertTrue(bottom.isFinishing());
        // Both are finishing now, so nothing is current.
        assertNull(stack.currentActivity());
    }

    @Test
    public void finishesAboveAnActivityAndByExactClass() {
        Activity bottom = pushed(First.class);
        Activity middle = pushed(Second.class);
        Activity top = pushed(First.class);

        // Only the First instance above middle is finished; middle and bottom stay.
        stack.finishActivitiesAbove(middle);
        assertTrue(top.isFinishing());
        assertFalse(middle.isFinishing());

        // Finishes the remaining First instance, bottom, and leaves the Second, which becomes
        // current.
        stack.finishActivityByClass(First.class);
        assertTrue(bottom.isFinishing());
        assertSame(middle, stack.currentActivity());
    }
}
