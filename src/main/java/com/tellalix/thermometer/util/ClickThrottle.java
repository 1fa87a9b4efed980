package com.tellalix.thermometer.util;

/**
 * Watch over the frequency of clicks.
 */

public class ClickThrottle {

    /**
     * Static, so one throttle state is shared by every caller in the app.
     */
    private static long lastClickTime = 0;
    private static int intervalMillis = 1000;


    /**
     * Is fast click.
     *
     * @return the boolean
     */
    public static boolean isFastClick() {
        long currTime = System.currentTimeMillis();
        // Always updates the timestamp, so a steady stream of clicks under 1000 ms apart keeps
        // reporting fast.
        boolean isClickFast = currTime - lastClickTime <= intervalMillis;
        lastClickTime = currTime;
        return isClickFast;
    }

}
