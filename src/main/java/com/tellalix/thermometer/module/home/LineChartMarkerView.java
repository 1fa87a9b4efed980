/*
 * Marker for the history chart that shows the full date and time of the tapped point plus its
 * temperature, with the temperature part colored by highlightTemperature, and sits centered above
 * the point.
 */
package com.tellalix.thermometer.module.home;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.module.home.activity.ThermoHisChartActivity;
import com.tellalix.thermometer.util.ResourceUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**********
 * 功能描述：单击数据显示悬浮框
 */
public class LineChartMarkerView extends MarkerView {
    private TextView contentView;


    public LineChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // The default time zone and locale apply; the year, month and day labels are literal parts
        // of the pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.applyPattern("0.00");

        // Converted back from chart x to milliseconds, because new Date expects an epoch time.
        long x = ThermoHisChartActivity.fromChartX(e.getX());
        float y = e.getY();
        // Uses getData() as the temperature when present, else getY(); the text format is the same either
        // way.
        if (e.getData() != null) {
            // getData() must be a Float here, as in the other markers.
            y = (float) e.getData();
            contentView.setText(highlightTemperature(simpleDateFormat.format(new Date(x)) + "\n" + "温度" + decimalFormat.format(y) + "℃"));
        } else {
            contentView.setText(highlightTemperature(simpleDateFormat.format(new Date(x)) + "\n" + "温度" + decimalFormat.format(y) + "℃"));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centered horizontally, with the marker's bottom edge on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    /**
     * 把“温度”及其后面的内容设置为高亮颜色
     */
    private SpannableString highlightTemperature(String text) {
        SpannableString spannableText = new SpannableString(text);
        int labelStart = text.indexOf("温度");

        int textLength = text.length();
        int highlightColor = ResourceUtils.getColor(R.color.color_thermo_his_unnormol);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(highlightColor);

        // SPAN_EXCLUSIVE_INCLUSIVE extends the color to text added at the end, but not to text
        // inserted before the label.
        spannableText.setSpan(highlightSpan, labelStart, textLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableText;
    }
}
