// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.utils.ViewPortHandler). The stand-in chart does not zoom, so the
// scale limit is kept and has no effect. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float maxScaleX = Float.MAX_VALUE;

    public void setMaximumScaleX(float maxScaleX) {
        // A zero is kept as zero here; the library reads 0 as no limit.
        this.maxScaleX = maxScaleX;
    }
}
