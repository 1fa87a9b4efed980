/*
 * Polls the bound thermometer once every refreshDelay milliseconds while the screen is resumed,
 * and plots each reading on a scrolling line chart that holds about pointCount points. A
 * HandlerThread sends message 272 to itself in a loop. Each time it handles the message it posts
 * refreshTask to uiHandler, which asks BleServiceContentProvider for the current DeviceInfo and
 * passes its temperature to addTemperature on the main thread. addTemperature appends the point,
 * drops the oldest once the window is full, and refreshes the two limit-line labels and the large
 * reading text. onResume starts the loop and onPause stops it, but only after initData has created
 * the thread, and initData uses the text views that onContentReady looks up.
 */
package com.tellalix.thermometer.module.home.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.db.BleServiceContentProvider;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.module.home.ConstantLineChartMarkerView;
import com.tellalix.thermometer.util.ActivityStack;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 温度恒定Actibity
 *
 */
public class ConstantChartActivity extends BaseActivity implements
        View.OnClickListener, OnChartGestureListener, OnChartValueSelectedListener {
    /**
     * Width of the visible window in samples, and also the first x-axis maximum.
     */
    private int pointCount = 180;
    /**
     * Last x value used. It starts at pointCount - 1, so the first reading lands at x 180, the
     * right edge of a starting 0..180 axis.
     */
    private int xIndex = pointCount - 1;

    private LineChart chart;
    /**
     * Fixed y range shared by both axes. Readings below minTemp + 1 (25) are drawn at 25, and
     * limit lines are placed no lower than 24.
     */
    private float maxTemp = 42.0f, minTemp = 24.0f;
    /**
     * Ordinal of the next reading, starting at 1. It decides when the window is full and old
     * points start being dropped.
     */
    private int sampleCount = 1;

    /**
     * Raw readings in plotted order, trimmed to pointCount values, so the left label can show the
     * value that is leaving the window.
     */
    private List<Float> temperatureList = new ArrayList<Float>();
    private int refreshDelay = 1000;

    /**
     * Created on the thread that builds the activity, so refreshTask runs where views may be
     * touched.
     */
    Handler uiHandler = new Handler();
    private Handler messageHandler;
    private HandlerThread messageThread;
    private TextView tempText, stateText;
    /**
     * Written on the main thread in onResume and onPause but read on the message thread in
     * handleMessage, hence volatile.
     */
    private volatile boolean resumed;
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            //update temperature to chart!!
            Bundle bundle = null;
            try {
                // Method and argument are empty, and the reply is read under "CALL_KEY". A null
                // bundle or any provider error lands in the catch, and that tick is simply
                // skipped.
                bundle = getContentResolver().call(BleServiceContentProvider.CONTENT_URI,
                        "", "", null);
                DeviceInfo device = ((DeviceInfo) bundle.getSerializable("CALL_KEY"));
                if (device != null) {
                    stateText.setText("");
                    addTemperature(device.temperature);
                } else {
                    // With no device info, a placeholder reading and the offline state are shown
                    // and no point is added.
                    tempText.setText("--" + '\u2103');
                    stateText.setText("设备不在线");
                }
            } catch (Exception e) {
                // provider call failed; skip this refresh
            }

        }
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_constant_chart;
    }


    @Override
    public void onContentReady() {
        tempText = (TextView) findViewById(R.id.tv_constant_thermo);
        stateText = (TextView) findViewById(R.id.tv_device_state);
        chart = (LineChart) findViewById(R.id.chart_constant);
        // Zero offsets let the plot fill the whole view, so the background drawable set below lies
        // directly under the curve.
        chart.setViewPortOffsets(0.f, 0.f, 0.f, 0.f);
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        chart.setBackgroundResource(R.drawable.icon_constant_bg);
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.WHITE);

        chart.getDescription().setEnabled(false);
        // enable touch gestures
        chart.setTouchEnabled(true);
        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        ConstantLineChartMarkerView mv = new ConstantLineChartMarkerView(this, R.layout.constant_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = chart.getXAxis();
        // The x axis is hidden. spaceMax leaves one unit of room after the newest point.
        xAxis.setEnabled(false);
        xAxis.setSpaceMax(1.0f);
        xAxis.setAxisMaximum(pointCount);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        // Both y axes get the same range, so limit lines on the left and right axes line up with
        // data plotted against the left axis.
        rightAxis.setAxisMaximum(maxTemp);
        rightAxis.setAxisMinimum(minTemp);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMaximum(maxTemp);
        leftAxis.setAxisMinimum(minTemp);

        // These override the setScaleEnabled(true) call above, leaving drag but no zoom on either
        // axis.
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);

        // Starting with empty data lets addTemperature call getData() safely. The data set itself
        // is created on the first reading.
        chart.setData(new LineData());
        chart.invalidate();
        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.NONE);
    }


    @Override
    public void initData() {
        // Without a stored MAC the screen shows a placeholder and the unbound state and never
        // starts the thread, so onResume and onPause find a null handler and do nothing.
        String mac = (String) SharedPrefsUtils.get(this, "bind_hibaby_mac_key", "");
        if (mac==null||mac.length()<=0){
            tempText.setText("--" + '\u2103');
            stateText.setText("未绑定设备");
            return;
        }
        startMessageThread();
    }

    private void startMessageThread() {
        messageThread = new HandlerThread("check-message-coming");
        messageThread.start();
        messageHandler = new Handler(messageThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //handle message
                postRefresh();
                // Rescheduling only while resumed is what ends the loop. onPause clears the flag
                // and any pending 272 messages, so a message already being handled won't queue the
                // next one.
                if (resumed) {
                    // Dropping a waiting message first keeps a single loop after a quick pause
                    // and resume.
                    messageHandler.removeMessages(272);
                    messageHandler.sendEmptyMessageDelayed(
                            272, refreshDelay);
                }
            }
        };
    }

    private void postRefresh() {
        // Moves the work from the message thread to the main thread, where the chart and text
        // views are updated.
        uiHandler.post(refreshTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the first message so that handling it reschedules the next one.
        resumed = true;
        if (messageHandler != null)
            messageHandler.sendEmptyMessage(272);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (messageHandler != null)
            messageHandler.removeMessages(272);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners and marker and clears pending viewport jobs before dropping the
        // chart reference.
        chart.clear();
        chart.setOnChartGestureListener(null);
        chart.setOnChartValueSelectedListener(null);
        chart.setMarker(null);
        chart.clearAllViewportJobs();
        chart.removeAllViews();
        chart = null;
        MoveViewJob.getInstance(null, 0, 0, null, null);
        if (messageThread != null) {
            // Stops the message looper and drops any refresh still queued on the main thread.
            messageThread.quit();
            uiHandler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void preInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Single-line style with no circles, values or highlight lines. The area under the line is
     * filled with a drawable on API 18+ and with plain black below that.
     */
    private LineDataSet createDataSet() {
        // create a dataset and give it a type
        LineDataSet set = new LineDataSet(null, "");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.disableDashedLine();
        set.setColor(getResources().getColor(R.color.color_constant_chart_line));
        set.setLineWidth(1.f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        set.setDrawFilled(true);

        // set color of filled area
        if (Utils.getSDKInt() >= 18) {
            // drawables only supported on api level 18 and above
            set.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_constant_chart));
        } else {
            set.setFillColor(Color.BLACK);
        }


        return set;
    }

    private void addTemperature(float temp) {
        LineData data = chart.getData();
        ILineDataSet set = data.getDataSetByIndex(0);
        if (set == null) {
            set = createDataSet();
            data.addDataSet(set);

        }

        // Only the one data set from createDataSet is ever added, so this random index is always
        // 0.
        int dataSetIndex = (int) (Math.random() * data.getDataSetCount());
        // The full-window branch starts at the 182nd reading (sampleCount 182 > 181). The 181
        // points already plotted get one more, then the oldest is removed, keeping 181.
        if (sampleCount > (pointCount + 1)) {
            // Releasing the fixed minimum lets the axis start at the oldest remaining point, while
            // the maximum follows the newest x.
            chart.getXAxis().resetAxisMinimum();
            chart.getXAxis().setAxisMaximum((float) (xIndex + 1));
            // Readings under 25 are drawn at 25, with the raw value kept as the entry's data; for
            // example, 23.4 plots at y 25.
            if (temp < (minTemp + 1)) {
                data.addEntry(new Entry(++xIndex, (minTemp + 1), temp), dataSetIndex);
            } else {
                data.addEntry(new Entry(++xIndex, temp), dataSetIndex);
            }

            clearFirstEntry(data);
            data.notifyDataChanged();
        } else {
            // Filling phase: the axis spans exactly pointCount ending at the new point. On the
            // first reading, xIndex 179 gives min 0 and max 180, and the point lands at x 180.
            chart.getXAxis().setAxisMinimum((float) (xIndex + 1 - pointCount));
            chart.getXAxis().setAxisMaximum((float) (xIndex + 1));
            if (temp < (minTemp + 1)) {
                data.addEntry(new Entry(++xIndex, (minTemp + 1), temp), dataSetIndex);
            } else {
                data.addEntry(new Entry(++xIndex, temp), dataSetIndex);
            }
            data.notifyDataChanged();
        }
        temperatureList.add(temp);
        // From the 181st reading the list holds 181 values. The oldest is shown on the left label
        // and then removed, leaving pointCount.
        if (sampleCount >= pointCount + 1) {
            showLeftLimitLabel(temperatureList.get(0));
            temperatureList.remove(0);
            showRightLimitLabel(temp);
        } else
            showRightLimitLabel(temp);

        chart.notifyDataSetChanged();
        // move to the latest entry
        chart.moveViewTo((float) (data.getEntryCount() - 7), 1f, YAxis.AxisDependency.LEFT);

        // Formats to two decimals using the default locale's number format; for example, 36.5
        // becomes "36.50℃".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.applyPattern("0.00");
        tempText.setText(decimalFormat.format(temp) + '\u2103');
        sampleCount++;

    }

    /**
     * Replaces the single limit line on the left axis. The label shows the raw value while the
     * line sits no lower than minTemp; for example, 20.0 is drawn at 24 and labelled "20.00℃".
     */
    public void showLeftLimitLabel(float tempBottom) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.applyPattern("0.00");
        float realValue = tempBottom > minTemp ? tempBottom : minTemp;
        LimitLine limitLine = new LimitLine(realValue, decimalFormat.format(tempBottom) + '\u2103');
        limitLine.enableDashedLine(0f, 1f, 0f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        limitLine.setTextSize(14f);
        limitLine.setTextColor(ContextCompat.getColor(this, R.color.black));
        limitLine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        chart.getAxisLeft().removeAllLimitLines();
        chart.getAxisLeft().addLimitLine(limitLine);
    }

    /**
     * Same as the left label but on the right axis, for the newest reading, with the label at the
     * top right.
     */
    public void showRightLimitLabel(float tempTop) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.applyPattern("0.00");
        float realValue = tempTop > minTemp ? tempTop : minTemp;
        LimitLine limitLine = new LimitLine(realValue, decimalFormat.format(tempTop) + '\u2103');
        limitLine.enableDashedLine(0f, 1f, 0f);
        limitLine.setTextColor(ContextCompat.getColor(this, R.color.black));
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLine.setTextSize(14f);
        limitLine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        chart.getAxisRight().removeAllLimitLines();
        chart.getAxisRight().addLimitLine(limitLine);
    }

    public void clearFirstEntry(LineData data) {
        if (data != null) {
            // Removes from data set 0 the entry whose x is closest to 0. That is the oldest entry,
            // because x values only grow.
            ILineDataSet dataSet = data.getDataSetByIndex(0);
            if (dataSet != null)
                data.removeEntry(dataSet.getEntryForXValue(0f, Float.NaN), 0);
        }

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }


    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);
        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues((Highlight[]) null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me, MotionEvent lastEvent, float velocityX,
                  float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: "
                + velocityY);
    }


    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH", "low: " + chart.getLowestVisibleX() + ", high: "
                + chart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + chart.getXChartMin() + ", xmax: "
                + chart.getXChartMax() + ", ymin: " + chart.getYChartMin()
                + ", ymax: " + chart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }


    @Override
    public void onBackPressed() {
        // Finishing goes through ActivityStack instead of the default back handling, and super is
        // not called.
        ActivityStack.getInstance().finishActivity(this);
    }
}
