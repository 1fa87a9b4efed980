// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.listener.ChartTouchListener): the kinds of gesture it reports. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.listener;

public class ChartTouchListener {

    /**
     * Only SINGLE_TAP here; the library's enum also has NONE, DRAG, the zoom kinds, DOUBLE_TAP,
     * LONG_PRESS and FLING.
     */
    public enum ChartGesture {
        SINGLE_TAP
    }
}
