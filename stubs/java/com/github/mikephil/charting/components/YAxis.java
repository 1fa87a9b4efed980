// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.components.YAxis): a y axis, left or right. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.components;

/**
 * Unlike the library's YAxis, this one adds no default 10% padding above and below the data.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }
}
