// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.components.Legend): the chart's legend, which the stand-in chart
// does not draw. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
