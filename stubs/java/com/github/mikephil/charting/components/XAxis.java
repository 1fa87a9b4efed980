// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.components.XAxis): the x axis. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    // Where labels go, which the stand-in chart does not draw.

    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
