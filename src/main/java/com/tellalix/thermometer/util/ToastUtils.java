/*
 * Shows toasts from any thread by posting to the activity's UI thread and reusing a single static
 * Toast, so a new message replaces the shown text instead of queueing another toast.
 */
package com.tellalix.thermometer.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast = null;


    /**
     * Show the toast .
     */
    public static void showToast(final Activity activity, final int msgId, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity and duration only matter when the toast is first created; later
                // calls keep those first values and change only the text.
                if (toast == null) {
                    toast = Toast.makeText(activity, msgId, duration);
                }
                // Needed because a reused toast still carries the previous message.
                toast.setText(msgId);
                toast.show();
            }
        });
    }

    /**
     * Show the toast .
     */
    public static void showToast(final Activity activity, final String msg, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(activity, msg, duration);
                }
                toast.setText(msg);
                toast.show();
            }
        });
    }

    /**
     * set toast NULL
     */
    public static void reset() {
        // The next showToast then creates a fresh toast from its own activity and duration.
        toast = null;
    }
}
