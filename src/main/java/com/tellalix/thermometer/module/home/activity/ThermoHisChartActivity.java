/*
 * Displays a list of temperature records as a line chart with fixed 24–42 ℃ bounds, dashed
 * reference lines and a red line at the highest reading, and lets the user filter the history by a
 * time range. Records arrive first through the launching intent (initData) and later through the
 * presenter's showHistory callback, and both paths go through showChart. A filter popup, built on
 * first use, drives a shared time picker whose onDateSet writes the start or end key depending on
 * selectingStart. Confirming the popup passes both keys to presenter.loadHistory. X values are
 * minutes from CHART_BASE_TIME, produced by toChartX and turned back into dates by the axis
 * formatter through fromChartX.
 */
package com.tellalix.thermometer.module.home.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.module.home.LineChartMarkerView;
import com.tellalix.thermometer.module.home.contract.ChartContract;
import com.tellalix.thermometer.module.home.controller.ThermoHisPresenter;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.TimePickerDialogFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThermoHisChartActivity extends BaseActivity implements View.OnClickListener, ChartContract.View2, OnChartGestureListener, com.github.mikephil.charting.listener.OnChartValueSelectedListener, OnDateSetListener {
    private LineChart chart;//曲线图
    private ChartContract.Presenter presenter;
    private TimePickerDialogFragment timePicker;//时间弹窗
    private PopupWindow filterPopup;//筛选弹窗
    private Button startTimeButton;
    private Button endTimeButton;
    /**
     * Chooses which field onDateSet fills; each picker button sets it just before showing the
     * shared picker.
     */
    private boolean selectingStart = true;
    private SimpleDateFormat dateFormat;
    /**
     * Start and end hold yyyyMMddHHmm keys from toTimeKey, not epoch milliseconds; they stay null
     * until picked, which the confirm button checks.
     */
    private Long startTime;
    private Long endTime;
    /**
     * The current highest-reading line, kept so showMaxTemperature can remove it before adding a
     * new one.
     */
    private LimitLine highLimitLine;
    /**
     * Bounds shared by both Y axes and by showChart, which lifts readings below axisMin up to it.
     */
    private float axisMax = 42;//最大值
    private float axisMin = 24;//最小值

    @Override
    public int getLayoutId() {
        // Hides the toolbar as a side effect before handing back the layout.
        hideToolbar();
        return R.layout.activity_thermo_his_chart;
    }

    @Override
    public void onContentReady() {
        // Sets up the two header clicks and configures the chart once: axes, reference lines,
        // marker, gradient axis paint and gestures.
        findViewById(R.id.ib_chart_left).setOnClickListener(this);
        findViewById(R.id.tv_chart_filter).setOnClickListener(this);
        chart = (LineChart) findViewById(R.id.chart1);
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.WHITE);

        chart.getDescription().setEnabled(false);

        // 可以拖动
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.parseColor("#ffffff"));
        LineChartMarkerView mv = new LineChartMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(chart); // 用于绑定表
        chart.setMarker(mv);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        //设置x轴的显示位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(4f);
        xAxis.setSpaceMin(2f);
        xAxis.setTextSize(8f);
        // 横坐标label个数
        xAxis.setLabelCount(5);
        /**
         * 设置x轴坐标颜色
         */
        xAxis.setAxisLineColor(ResourceUtils.getColor(R.color.color_chart_xaxis));
        // 不显示x坐标轴上自带线的颜色
        xAxis.setAvoidFirstLastClipping(false);
        // 横坐标label
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            // X values come from toChartX, so each label is turned back into a full date and
            // minute.
            private SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Example: value 90 becomes CHART_BASE_TIME plus 5,400,000 ms, shown in the
                // device's time zone.
                return formatter.format(new Date(fromChartX(value)));
            }

        });

        // 生成Y轴的虚线:
        LimitLine highTempLine = new LimitLine(38.5f, "");//画两根分割区域的虚线
        highTempLine.setLineWidth(1f);//设置限制线的宽度
        highTempLine.setLineColor(ResourceUtils.getColor(R.color.color_high_thermo));//设置限制线的颜色
        highTempLine.enableDashedLine(10f, 5f, 0f);//这三个参数分别是：实线长度、间隔长度、偏移量（我也不知道偏移量干嘛的）
        highTempLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);//设置限制线题目的位置
        highTempLine.setTextSize(10f);//设置限制线题目的大小
        highTempLine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        LimitLine lowTempLine = new LimitLine(37.5f, "");//画两根分割区域的虚线
        lowTempLine.setLineWidth(1f);//设置限制线的宽度
        lowTempLine.setLineColor(ResourceUtils.getColor(R.color.color_low_thermo));//设置限制线的颜色
        lowTempLine.enableDashedLine(10f, 5f, 0f);//这三个参数分别是：实线长度、间隔长度、偏移量（我也不知道偏移量干嘛的）
        lowTempLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);//设置限制线题目的位置
        lowTempLine.setTextSize(10f);//设置限制线题目的大小
        lowTempLine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        LimitLine yLine27 = new LimitLine(27f, "");
        yLine27.setLineWidth(1f);
        yLine27.setLineColor(ResourceUtils.getColor(R.color.color_chart_yaxis_line));
        yLine27.enableDashedLine(10f, 5f, 0f);
        yLine27.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        LimitLine yLine30 = new LimitLine(30f, "");
        yLine30.setLineWidth(1f);
        yLine30.setLineColor(ResourceUtils.getColor(R.color.color_chart_yaxis_line));
        yLine30.enableDashedLine(10f, 5f, 0f);
        yLine30.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        LimitLine yLine33 = new LimitLine(33f, "");
        yLine33.setLineWidth(1f);
        yLine33.setLineColor(ResourceUtils.getColor(R.color.color_chart_yaxis_line));
        yLine33.enableDashedLine(10f, 5f, 0f);
        yLine33.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // The result of this call is not used; the renderer is fetched again below.
        chart.getRendererRightYAxis();

        YAxis axisRight = chart.getAxisRight();
        // Clears any lines first so that running this setup again does not stack duplicates.
        axisRight.removeAllLimitLines();
        axisRight.addLimitLine(highTempLine);
        axisRight.addLimitLine(lowTempLine);
        axisRight.addLimitLine(yLine27);
        axisRight.addLimitLine(yLine30);
        axisRight.addLimitLine(yLine33);
        axisRight.setAxisLineWidth(4f);
        axisRight.setTextSize(13f);
        axisRight.setAxisMaximum(axisMax);
        axisRight.setAxisMinimum(axisMin);
        axisRight.enableGridDashedLine(10f, 10f, 0f);
        axisRight.setDrawGridLines(false);
        final YAxisRenderer rightYAxis = chart.getRendererRightYAxis();
        Paint paint = rightYAxis.getPaintAxisLine();
        int[] colors = new int[4];
        colors[0] = ResourceUtils.getColor(R.color.color_chart_y_1);
        colors[1] = ResourceUtils.getColor(R.color.color_chart_y_2);
        colors[2] = ResourceUtils.getColor(R.color.color_chart_y_3);
        colors[3] = ResourceUtils.getColor(R.color.color_chart_y_4);
        float[] positions = new float[4];
        positions[0] = 0.2f;
        positions[1] = 0.4f;
        positions[2] = 0.6f;
        positions[3] = 1f;
        // Y轴画笔使用渐变色
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Right-axis line paint gets a vertical gradient from y=24 px down to 18% of the screen
        // width; CLAMP keeps the end colours beyond that span.
        paint.setShader(new LinearGradient(0, 24, 0, (float) (dm.widthPixels * 0.18), colors, positions, Shader.TileMode.CLAMP));
        // Passes back the same renderer whose paint was just given the shader.
        chart.setRendererRightYAxis(rightYAxis);

        YAxis axisLeft = chart.getAxisLeft();
        // Hidden, but given the same range as the right axis: data sets in this library plot
        // against the left axis by default, so matching ranges keep the points aligned with the
        // right-axis labels and limit lines.
        axisLeft.setEnabled(false);
        axisLeft.setAxisMaximum(axisMax);
        axisLeft.setAxisMinimum(axisMin);

        // Y 轴不可缩放
        chart.setScaleYEnabled(false);

        // 设置图表绘制的动画
        chart.animateX(2500);

        // 不显示图例 ：左下角表格代表什么
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.NONE);

        // 无数据时显示的文字
        chart.setNoDataText("没有内容");
    }

    @Override
    public void initData() {
        //获取数据得list
        ArrayList<ThermoHisListBean> beanList = getIntent().getParcelableArrayListExtra("listBean");
        // A missing or empty extra leaves the chart empty, so the no-data text stays visible.
        if (beanList != null && beanList.size() > 0) {
            showChart(beanList);
        }
    }

    /**
     * Builds one entry per record and either refills the existing data set or creates and styles a
     * new one on the first call. The styling is set only on that first call; later calls replace
     * only the values.
     */
    private void showChart(List<ThermoHisListBean> beanList) {
        ArrayList<Entry> entries = new ArrayList<>();
        // Sentinel for no maximum yet; any reading above -1 replaces it, so the max line is
        // skipped only when every reading is -1 or lower.
        float maxTemperature = -1;
        // Walks the list from last to first, so entries reach the chart in reverse of list order.
        for (int i = beanList.size() - 1; i >= 0; i--) {
            float temperature = beanList.get(i).getTemperature();
            // The create time is read as a yyyyMMddHHmm string; if it cannot be parsed,
            // parseTimestamp returns 0 and the point falls far left of CHART_BASE_TIME.
            long createTime = parseTimestamp("" + beanList.get(i).getCreate_time());
            maxTemperature = temperature > maxTemperature ? temperature : maxTemperature;
            // Readings below the axis floor are drawn at the floor, with the real value kept as
            // the entry's data object. Example: 22.5 is drawn at 24 and carries 22.5.
            if (temperature < axisMin) {
                entries.add(new Entry(toChartX(createTime), axisMin, temperature));//低温
            } else {
                entries.add(new Entry(toChartX(createTime), temperature));
            }
        }
        if (maxTemperature != -1) {
            //此数据中的最高温度
            showMaxTemperature(maxTemperature);
        }
        //显示数据
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            // Reuse path: only the first data set's entries are swapped, then both the data and
            // the chart are told to recompute before redrawing.
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.clear();
            set1.setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        } else {
            LineDataSet lineDataSet = new LineDataSet(entries, "");
            lineDataSet.notifyDataSetChanged();
            lineDataSet.disableDashedLine();
            //曲线颜色
            lineDataSet.setColor(getResources().getColor(R.color.color_chart_line));
            //线宽
            lineDataSet.setLineWidth(1f);
            //点的大小
            lineDataSet.setCircleRadius(3f);
            //显示点
            lineDataSet.setDrawCircleHole(true);
            // Circles are turned off, so the hole and radius settings above have no visible
            // effect.
            lineDataSet.setDrawCircles(false);

            lineDataSet.setValueTextSize(9f);
            //不显示标识
            lineDataSet.setDrawValues(false);
            //是否填充作用
            lineDataSet.setDrawFilled(true);
            lineDataSet.setHighLightColor(getResources().getColor(R.color.color_mark_line));

            lineDataSet.setFormLineWidth(1f);
            // 虚线为显示效果
            lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));

            lineDataSet.setFormSize(15f);
            // 设置这个填充(阴影)就可以，不过这个是单一颜色
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_history_chart);
                lineDataSet.setFillDrawable(drawable);
            } else {
                lineDataSet.setFillColor(Color.BLACK);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(lineDataSet);
            LineData lineData = new LineData(dataSets);
            chart.setData(lineData);
        }
    }

    //设置数据中最高温度线
    public void showMaxTemperature(float temperature) {
        // Only one highest-reading line exists at a time; the old one is dropped before the new
        // one is added.
        if (highLimitLine != null) {
            chart.getAxisRight().removeLimitLine(highLimitLine);
        }
        // The label rounds to one decimal. Example: 38.46 becomes 384.6, rounds to 385, and shows
        // as 38.5 ℃. The line itself stays at the unrounded value.
        highLimitLine = new LimitLine(temperature, "最高体温 " + Math.round(temperature * 10) / 10.0f + " ℃");
        highLimitLine.setLineWidth(1f);//设置限制线的宽度
        highLimitLine.setLineColor(ResourceUtils.getColor(R.color.red_text));//设置限制线的颜色
        highLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);//设置限制线题目的位置
        highLimitLine.setTextSize(10f);//设置限制线题目的大小
        highLimitLine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        chart.getAxisRight().addLimitLine(highLimitLine);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.ib_chart_left:
                ActivityStack.getInstance().finishActivity(this);
                break;
            //筛选
            case R.id.tv_chart_filter:
                // The popup and its picker are built lazily on the first filter tap and reused
                // afterwards.
                if (filterPopup == null) {
                    initFilterPopup();
                }
                // Drops the popup below the filter view, shifted 100 px to the left.
                PopupWindowCompat.showAsDropDown(filterPopup, view, -100, 0, Gravity.BOTTOM);
                break;
        }
    }

    //选择时间返回
    @Override
    public void onDateSet(DialogFragment timePickerDialog, long millseconds) {
        // The display text and the stored key come from the same milliseconds, formatted two ways.
        String text = formatDate(millseconds);
        Long timeKey = toTimeKey(millseconds);
        // Which button opened the picker decides whether this fills the start or the end.
        if (selectingStart) {
            startTime = timeKey;
            startTimeButton.setText(text);
        } else {
            endTime = timeKey;
            endTimeButton.setText(text);
        }
    }

    /**
     * Shows the picked time to the hour, such as "2017-03-05 14时"; each call replaces the
     * dateFormat field.
     */
    private String formatDate(long millis) {
        Date date = new Date(millis);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH时");
        return dateFormat.format(date);
    }

    /**
     * Packs the time into fixed-width digits. Example: 2017-03-05 14:00 gives 201703051400.
     * Because the width is fixed, comparing these numbers gives chronological order, which the
     * confirm check relies on.
     */
    private long toTimeKey(long millis) {
        Date date = new Date(millis);
        dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        return Long.parseLong(dateFormat.format(date));
    }

    private void initFilterPopup() {
        //初始化时间选择器
        initTimePicker();

        if (filterPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.layout_thermo_his_chart_search, null);

            startTimeButton = (Button) popupView.findViewById(R.id.btn_start_time);//开始时间
            endTimeButton = (Button) popupView.findViewById(R.id.btn_end_time);//结束时间
            Button sureBtn = (Button) popupView.findViewById(R.id.btn_sure);//确定

            // Both time buttons share one picker instance and differ only in the title and the
            // selectingStart flag.
            startTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectingStart = true;
                    timePicker.setTitleText(ResourceUtils.getString(R.string.string_select_start_time));
                    timePicker.show(getSupportFragmentManager(), "YEAR_MONTH_DAY_HOURS");
                }
            });

            endTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectingStart = false;
                    timePicker.setTitleText(ResourceUtils.getString(R.string.string_select_end_time));
                    timePicker.show(getSupportFragmentManager(), "YEAR_MONTH_DAY_HOURS");
                }
            });

            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks, in order: start is set, end is set, and start comes strictly before
                    // end. The first failed check shows a toast, and the popup stays open.
                    if (startTime == null) {
                        Toast.makeText(ThermoHisChartActivity.this, "开始时间没有选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (endTime == null) {
                        Toast.makeText(ThermoHisChartActivity.this, "结束时间没有选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (startTime >= endTime) {
                        Toast.makeText(ThermoHisChartActivity.this, "开始时间应该小于结束时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (filterPopup != null) {
                        filterPopup.dismiss();
                        // Sends the yyyyMMddHHmm keys to the presenter; the result returns through
                        // showHistory or onFailure.
                        presenter.loadHistory(startTime, endTime);
                    }
                }
            });

            // A focusable popup that fills the screen, so touches outside its content still land
            // on it.
            filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            ColorDrawable drawable = new ColorDrawable(0xb0000000);
            filterPopup.setBackgroundDrawable(drawable);
            filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    //初始化时间选择器
    private void initTimePicker() {
        // The picker runs from the epoch up to the moment it is built.
        timePicker = new TimePickerDialogFragment.Builder()
                .setDividerColor(ResourceUtils.getColor(R.color.black))
                .setOnDateSetListener(this)
                .setYearLabel("年")
                .setMonthLabel("月")
                .setDayLabel("日")
                .setHourLabel("时")
                .setCyclic(false)
                .setMinMillis(0)
                .setCurrentDate("20160101000000")
                .setMaxMillis(System.currentTimeMillis())
                .setType(com.jzxiang.pickerview.data.Type.YEAR_MONTH_DAY_HOURS)
                .setCenterTextColor(ResourceUtils.getColor(R.color.timetimepicker_default_text_color))
                .setToolbarTextColor(ResourceUtils.getColor(R.color.black))
                .setTextSize(16)
                .setItemHeight(120)
                .build();
    }

    @Override
    public void onFailure(String description) {
        Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showHistory(List<ThermoHisListBean> beanList) {
        // The toast appears even for an empty result; only a non-empty list redraws the chart.
        Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
        if (beanList != null && beanList.size() > 0) {
            showChart(beanList);
        }
    }

    @Override
    public void setPresenter(ChartContract.Presenter presenter) {
        // The only place the presenter field is set; loadHistory in the confirm button depends on
        // it.
        this.presenter = presenter;
    }

    @Override
    protected void preInit() {
        // Constructs the presenter with this activity as both the context and the view.
        new ThermoHisPresenter(this, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP){
            chart.highlightValues((com.github.mikephil.charting.highlight.Highlight[])null); //设置点击空白处去掉高亮（之前已点击过的）
        }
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
    public void onChartFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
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
    public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH","low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());

        Log.i("MIN MAX", "xmin: " + chart.getXChartMin() + ", xmax: " + chart.getXChartMax() + ", ymin: " + chart.getYChartMin() + ", ymax: " + chart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /** 2016-01-01 00:00 UTC: chart x values count minutes from it. */
    private static final long CHART_BASE_TIME = 1451606400000L;

    /**
     * A chart x value for epoch milliseconds: whole minutes from 2016, which a float holds
     * exactly, where epoch milliseconds would be rounded to about two minutes.
     */
    public static float toChartX(long millis) {
        return (millis - CHART_BASE_TIME) / 60000f;
    }

    /** The epoch milliseconds of a chart x value. */
    public static long fromChartX(float x) {
        // Multiplies in double and rounds to the nearest millisecond, so whole-minute values
        // return exactly.
        return CHART_BASE_TIME + Math.round(x * 60000d);
    }

    //将指定格式的时间转换为时间戳
    public static long parseTimestamp(String time) {
        // Stays 0 when parsing fails; the parse error is only printed.
        long timestamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            Date date = sdf.parse(time);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    @Override
    protected void onDestroy() {
        // Releases the chart's data, listeners, marker and pending jobs after the base teardown,
        // then drops the reference.
        super.onDestroy();
        // 清除曲线图数据
        chart.clear();
        chart.setOnChartGestureListener(null);
        chart.setOnChartValueSelectedListener(null);
        chart.setMarker(null);
        chart.clearAllViewportJobs();
        chart.removeAllViews();
        chart = null;
    }
}
