// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.components.MarkerView): the view shown over a highlighted value,
// built from a layout. The stand-in chart does not highlight, so it never shows one. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private LineChart chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) {
        this.chart = chart;
    }

    /** Fills the view for the value; subclasses set their texts, then call this to lay it out. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the view goes relative to the value's point. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }
}
