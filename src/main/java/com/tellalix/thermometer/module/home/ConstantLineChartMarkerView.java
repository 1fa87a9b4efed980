/*
 * Marker for an MPAndroidChart line chart that shows a tapped entry's value with two decimals and
 * sits centered above the point.
 */
package com.tellalix.thermometer.module.home;

import android.content.Context;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**********
 * 功能描述：设置点击显示悬浮框
 */
public class ConstantLineChartMarkerView extends MarkerView {
    private TextView contentView;
    /**
     * Static, so every instance shares one list, created on the first construction; refreshContent
     * does not read it.
     */
    public static List<Entry> entries;

    public ConstantLineChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
        if (entries == null) {
            entries = new ArrayList<>();
        }
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // The formatter follows the default locale, so the decimal separator can differ; the
        // pattern 0.00 turns 36.456 into 36.46.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.applyPattern("0.00");

        // Shows the getData() value when present, otherwise falls back to getY().
        float y = e.getY();
        if (e.getData() != null) {
            // getData() must hold a Float here, otherwise the cast throws ClassCastException.
            float dataValue = (float) e.getData();
            contentView.setText("" + decimalFormat.format(dataValue));
        } else {
            contentView.setText("" + decimalFormat.format(y));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centers horizontally and lifts the marker by 0.803 of its height: at 200 by 100 pixels
        // the offset is (-100, -80.3); the width uses integer division.
        return new MPPointF(-(getWidth() / 2), -(getHeight() * 0.803f));
    }
}
