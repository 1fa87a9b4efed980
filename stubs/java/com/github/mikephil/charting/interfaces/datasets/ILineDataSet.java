// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.interfaces.datasets.ILineDataSet): a line's entries and looks. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getValues();

    boolean addEntry(Entry e);

    boolean removeEntry(Entry e);

    /** The entry whose x is nearest xValue (the first of equals), or null when there is none. */
    Entry getEntryForXValue(float xValue, float closestToY);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();
}
