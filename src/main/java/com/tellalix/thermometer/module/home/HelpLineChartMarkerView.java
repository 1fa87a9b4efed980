/*
 * Marker for the history chart that shows the tapped point's time as HH:mm and its temperature
 * with two decimals, drawn centered above the point.
 */
package com.tellalix.thermometer.module.home;

import android.content.Context;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.module.home.activity.ThermoHisChartActivity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**********
 * 功能描述：显示时间和温度的悬浮框
 */
public class HelpLineChartMarkerView extends MarkerView {
    private TextView contentView;


    public HelpLineChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Times use the device's default time zone; a point at 12:30 with value 36.5 shows 12:30,
        // a line break, then 温度36.50℃.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.applyPattern("0.00");

        // getX() comes from ThermoHisChartActivity.toChartX; its time makes the "HH:mm" line.
        long x = ThermoHisChartActivity.fromChartX(e.getX());
        float y = e.getY();
        // Both branches build the same text; only the source of y differs, getData() when present, else
        // getY().
        if (e.getData() != null) {
            // getData() must be a Float for this cast to succeed.
            y = (float) e.getData();
            contentView.setText(simpleDateFormat.format(new Date(x)) + "\n" + "温度" + decimalFormat.format(y) + "℃");
        } else {
            contentView.setText(simpleDateFormat.format(new Date(x)) + "\n" + "温度" + decimalFormat.format(y) + "℃");
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height, so the marker's bottom edge
        // sits on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
