package com.tellalix.thermometer.widget.guide_view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Screen size and mask bitmap for the guide views.
 */
class GuideViewUtils {

    /** {width, height} of the activity's display in pixels. */
    static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Tries again up to retries times after running out of memory, collecting garbage in between;
     * null when it never succeeds.
     */
    static Bitmap createBitmap(int width, int height, Bitmap.Config config, int retries) {
        // Makes retries + 1 attempts: 0 retries means one try, and a negative count means no try
        // and a null result.
        for (int i = 0; i <= retries; i++) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                // Only OutOfMemoryError is retried; other failures, such as a zero or negative
                // size, go straight to the caller.
                System.gc();
            }
        }
        return null;
    }
}
