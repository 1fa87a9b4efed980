// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.utils.MPPointF): a point, here a marker's offset. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
