// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.listener.OnChartValueSelectedListener): a value picked on the
// chart. The stand-in chart takes no gestures, so it never calls it. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
