// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.components.AxisBase): an axis's range and its limit lines. The
// stand-in chart does not draw the axes themselves, so their looks are accepted and unused. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean customMin, customMax;
    private float axisMinimum, axisMaximum;
    private float spaceMin, spaceMax;

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeLimitLine(LimitLine line) {
        limitLines.remove(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        customMin = false;
    }

    /** Space kept below the lowest data value, in axis units. */
    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    /** Space kept above the highest data value, in axis units. */
    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    /** The axis range for data from dataMin to dataMax: {min, max}. */
    public float[] range(float dataMin, float dataMax) {
        float min = customMin ? axisMinimum : dataMin - spaceMin;
        float max = customMax ? axisMaximum : dataMax + spaceMax;
        // A flat or inverted range becomes min to min + 1 here, while the library widens a zero
        // range by 1 on each side.
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    // Looks of the axis itself, which the stand-in chart does not draw.

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setLabelCount(int count) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }
}
