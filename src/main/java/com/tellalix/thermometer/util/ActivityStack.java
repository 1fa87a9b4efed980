/*
 * Keeps one app-wide stack of activities that callers push as they open, and finishes them singly,
 * by class, above a given one, or all at once. getInstance lazily creates the single instance, so
 * every caller shares one list. Only push adds entries, so an activity that is never pushed is
 * never seen here.
 */
package com.tellalix.thermometer.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity堆栈管理类
 */
public class ActivityStack {
    /**
     * Index 0 is the oldest pushed activity and the last index is the top, and each scan below
     * relies on that order.
     */
    private Stack<Activity> activities;
    private static ActivityStack instance;

    private ActivityStack() {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two stacks.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public Activity currentActivity() {
        Activity activity;
        // Scanning from the top, finishing entries are removed as they are met, so later calls
        // skip them; an empty stack, or one where every entry is finishing, returns null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            } else {
                activities.remove(i);
            }
        }
        return null;
    }

    /**
     * 结束指定的Activity以上的所有Activity
     *
     * @param currentActivity
     */
    public void finishActivitiesAbove(Activity currentActivity) {
        Activity activity;
        // Finishes and removes downward from the top until the given activity is met, and that one
        // stays; if it is not on the stack, every entry is finished and the stack ends empty.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activity = activities.get(i);
            if (activity == currentActivity) {
                break;
            }
            activity.finish();
            activities.remove(i);
        }

    }

    /**
     * 结束当前Activity堆中栈顶Activity
     */
    public void finishCurrentActivity() {

        finishActivity(currentActivity());
    }

    /**
     * 结束指定的Activity
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        // Null is ignored, which lets finishCurrentActivity pass on the null that currentActivity
        // returns for an empty stack.
        if (activity != null) {
            activity.finish();
            activities.remove(activity);

        }
    }

    /**
     * 结束指定类名的Activity
     *
     * @param cls
     */
    public void finishActivityByClass(Class<?> cls) {
        // Matches the exact runtime class, not subclasses, starting from the bottom, and finishes
        // only the first (oldest) match.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass().equals(cls)) {
                finishActivity(activities.get(i));
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Every entry is finished first and the list is cleared in one step afterwards, so no
        // index shifts during the loop.
        for (int i = 0, size = activities.size(); i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    /**
     * Whether an activity of the named class is on the stack and neither finishing nor destroyed.
     */
    public boolean isAlive(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
