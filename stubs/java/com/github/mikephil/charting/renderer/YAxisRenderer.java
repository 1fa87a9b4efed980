// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.renderer.YAxisRenderer): holds the paint of a y axis's line. The
// stand-in chart does not draw its axes. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class YAxisRenderer {

    private final Paint axisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaintAxisLine() {
        return axisLinePaint;
    }
}
