/*
 * Shows a chart of the last 24 hours of body-temperature readings, a summary of the low, high and
 * fever duration, and two editable notes, and shares a screenshot of the page to QQ, WeChat or
 * Weibo. onCreate sets up the share SDKs, computes the 24-hour window and asks the presenter for
 * history. The presenter calls showHistory, which fills the chart and then asks for statistics,
 * and showStatistics fills the summary text and fever badge. The notes are edited in
 * HelpFillActivity and come back through onActivityResult. Each share first captures the scroll
 * view as an image file and then hands that file to the chosen platform's SDK.
 */
package com.tellalix.thermometer.module.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseViewActivity;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.entity.net.StatisticsBean;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.module.home.HelpLineChartMarkerView;
import com.tellalix.thermometer.module.home.contract.HistoryContract;
import com.tellalix.thermometer.module.home.controller.ThermoHelpPresenter;
import com.tellalix.thermometer.util.RxUtils;
import com.tellalix.thermometer.network.ShareImageUploader;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.ScreenShotUtils;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the view for the history presenter, as the chart's gesture and selection listener, and
 * as the Weibo share callback. All of these callbacks land on this one activity, so they share the
 * chart, the loading dialog and the SDK handles created in onCreate.
 */
public class ThermoHelpActivity extends BaseViewActivity
        implements View.OnClickListener, HistoryContract.HomeView, com.github.mikephil.charting.listener.OnChartGestureListener, OnChartValueSelectedListener,
        com.sina.weibo.sdk.share.WbShareCallback
        {
    /**
     * 查询历史数据的开始时间
     */
    private Long startTime;
    /**
     * 查询历史数据的结束时间
     */
    private Long endTime;
    /**
     * Summary line filled through setHighLowText from the string_help_heigh_low format with the
     * low, high and fever-duration values.
     */
    private TextView highLowText;
    /**
     * Fever badge whose background and text are switched by showStatistics according to the fever
     * string.
     */
    private TextView stateText;
    /**
     * The tapped text is sent to HelpFillActivity for editing and replaced by whatever text comes
     * back.
     */
    private TextView featureText;
    private TextView medicineText;

    /**
     * Set through setPresenter, then used without a null check in onCreate and showHistory, so it
     * must be assigned before onCreate reaches the history request.
     */
    private HistoryContract.HomePresenter presenter;
    /**
     * Reassigned with a new yyyyMMddHHmm formatter on every toTimeKey call.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Created in initData and shown before a share starts. Each share path dismisses it once its
     * image is ready or has failed.
     */
    private LoadingDialog loadingDialog;

    private LineChart chart;
    private ScrollView scrollView;
    private boolean firstLoad = true;

    /**
     * Upper bound of both y axes. The chart's vertical range is fixed at chartMinTemp to
     * chartMaxTemp, 24 to 42.
     */
    private float chartMaxTemp = 42;

    /**
     * Lower bound of both y axes and also the floor used by fillChart: readings below it are drawn
     * at this value.
     */
    private float chartMinTemp = 24;
    /**
     * Created in onCreate and used by shareToQq. onActivityResult forwards every result to it when
     * it is non-null.
     */
    private com.tencent.tauth.Tencent tencent;
    /**
     * Receives the outcome of a QQ share. Only errors produce feedback, as a toast of the SDK's
     * error message.
     */
    public ShareListener shareListener;
    public final String qqAppId = "YOUR_QQ_APP_ID";

    /**
     * Created and registered in onCreate, checked for an installed client before each WeChat
     * share, and unregistered in onDestroy.
     */
    private IWXAPI wxApi;
    /**
     * Created in onCreate after WbSdk.install. It sends Weibo shares and turns the returning
     * intent into callbacks in onNewIntent.
     */
    private WbShareHandler weiboApi;
    /**
     * Reused by showToast so a new message replaces the text of the current toast instead of
     * queueing another toast.
     */
    public Toast toast = null;

    @Override
    public int getInnerLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void onLoadContent() {
        // Kept because captureShareImage renders this scroll view into the shared image.
        scrollView = (ScrollView) findViewById(R.id.scroll_view_help);
        highLowText = (TextView) findViewById(R.id.tv_thermo_hig_low);
        stateText = (TextView) findViewById(R.id.tv_thermo_state);
        featureText = (TextView) findViewById(R.id.tv_feture);
        medicineText = (TextView) findViewById(R.id.tv_use_medicine);

        featureText.setOnClickListener(this);
        medicineText.setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_group).setOnClickListener(this);
        findViewById(R.id.tv_share_microblog).setOnClickListener(this);
        // Fills the summary with blanks before statistics arrive, so the format string never shows
        // empty placeholders.
        setHighLowText(" ", " ", " ");

        showContent();

        // Runs last, after every view reference above is bound.
        initChart();
    }

    /**
     * Configures the chart once. It sets horizontal-only zoom, an hour:minute x axis, a fixed 24
     * to 42 right axis with reference lines, and a gradient axis line. fillChart later only
     * supplies data and the max line.
     */
    private void initChart() {
        chart = (LineChart) findViewById(R.id.chart_help);
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        // The marker view is drawn for the highlighted entry. setChartView lets it keep itself
        // inside the chart bounds.
        HelpLineChartMarkerView markerView = new HelpLineChartMarkerView(this, R.layout.custom_marker_view);
        markerView.setChartView(chart); // For bounds control
        chart.setMarker(markerView); // Set the marker to the chart

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(4f);
        xAxis.setAxisLineColor(ResourceUtils.getColor(R.color.color_chart_xaxis));
        xAxis.setAvoidFirstLastClipping(false);
        // The x values come from ThermoHisChartActivity.toChartX, so the label shows the hour and
        // minute of each reading.
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {

            // One formatter is kept per axis formatter instead of being built per label. It uses
            // the device's default time zone.
            private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase aAxis) {
                // Converts the chart x value back to epoch milliseconds before formatting, so
                // 08:05 is shown for a reading taken at that time.
                return formatter.format(new Date(ThermoHisChartActivity.fromChartX(v)));
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        // Dashed reference line at 38.5 °C in the high-temperature color. Its label is empty, so
        // only the line is drawn.
        LimitLine limitLineHigh = new LimitLine(38.5f, "");
        limitLineHigh.setLineWidth(1f);
        limitLineHigh.setLineColor(ResourceUtils.getColor(R.color.color_help_high_thermo));
        limitLineHigh.enableDashedLine(10f, 5f, 0f);
        limitLineHigh.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLineHigh.setTextSize(10);
        limitLineHigh.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // Dashed reference line at 37.5 °C in the low-temperature color.
        LimitLine limitLineLow = new LimitLine(37.5f, "");

        limitLineLow.setLineWidth(1f);
        limitLineLow.setLineColor(ResourceUtils.getColor(R.color.color_low_thermo));
        limitLineLow.enableDashedLine(10f, 5f, 0f);
        limitLineLow.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLineLow.setTextSize(10);
        limitLineLow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        //这里是白色分界线
        LimitLine limitLine1 = new LimitLine(27f, "");
        limitLine1.setLineWidth(1f);
        limitLine1.setLineColor(ResourceUtils.getColor(R.color.white));
        limitLine1.enableDashedLine(10f, 5f, 0f);
        limitLine1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // White dashed separators at 27, 30, 33 and 36 °C split the 24 to 42 range into bands over
        // the gradient.
        LimitLine limitLine2 = new LimitLine(30f, "");
        limitLine2.setLineWidth(1f);
        limitLine2.setLineColor(ResourceUtils.getColor(R.color.white));
        limitLine2.enableDashedLine(10f, 5f, 0f);
        limitLine2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LimitLine limitLine3 = new LimitLine(33f, "");
        limitLine3.setLineWidth(1f);
        limitLine3.setLineColor(ResourceUtils.getColor(R.color.white));
        limitLine3.enableDashedLine(10f, 5f, 0f);
        limitLine3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LimitLine limitLine4 = new LimitLine(36f, "");
        limitLine4.setLineWidth(1f);
        limitLine4.setLineColor(ResourceUtils.getColor(R.color.white));
        limitLine4.enableDashedLine(10f, 5f, 0f);
        limitLine4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        YAxisRenderer rightRenderer = chart.getRendererRightYAxis();
        YAxis yAxis = chart.getAxisRight();
        // Clears any earlier lines on the right axis before adding the six fixed ones. The max
        // line from addMaxTempLine is appended later on the same axis.
        yAxis.removeAllLimitLines();
        yAxis.addLimitLine(limitLineHigh);
        yAxis.addLimitLine(limitLineLow);
        yAxis.addLimitLine(limitLine1);
        yAxis.addLimitLine(limitLine2);
        yAxis.addLimitLine(limitLine3);
        yAxis.addLimitLine(limitLine4);
        yAxis.setAxisLineWidth(4f);
        yAxis.setTextSize(13);
        // Fixed bounds stop the axis from auto-scaling to the data, so a low reading still sits
        // inside the 24 to 42 band.
        yAxis.setAxisMaximum(chartMaxTemp);
        yAxis.setAxisMinimum(chartMinTemp);

        yAxis.enableGridDashedLine(10f, 10f, 0f);
        yAxis.setDrawGridLines(false);

        // The left axis stays hidden but gets the same bounds. A LineDataSet plots against the
        // left axis by default, so matching bounds keep points level with the right-axis labels
        // and limit lines.
        YAxis leftyAxis = chart.getAxisLeft();

        leftyAxis.setEnabled(false);
        leftyAxis.setAxisMaximum(chartMaxTemp);
        leftyAxis.setAxisMinimum(chartMinTemp);

        // The right axis line is drawn with this paint, so putting a shader on it colors the
        // 4-pixel axis line as a gradient.
        Paint p = rightRenderer.getPaintAxisLine();

        int[] colors = new int[]{ResourceUtils.getColor(R.color.color_help_1),
                ResourceUtils.getColor(R.color.color_help_2), ResourceUtils.getColor(R.color.color_help_3),
                ResourceUtils.getColor(R.color.color_help_4)};
        // Color stops as fractions of the gradient length: 0.1, 0.3 and 0.4 for the first three
        // colors and 1 for the last.
        float[] positions = new float[]{0.1f, 0.3f, 0.4f, 1f};

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The gradient spans from y = 24 px to a quarter of the display height. On a
        // 1920-pixel-tall display y2 is 480, and CLAMP repeats the edge colors outside that span.
        double y2 = dm.heightPixels * 0.25;
        Shader mShader = new LinearGradient(0, 24, 0, (float) y2, colors, positions, Shader.TileMode.CLAMP);

        p.setShader(mShader);
        chart.setRendererRightYAxis(rightRenderer);

        chart.getAxisLeft().setEnabled(false);
        // Vertical zoom is off, so pinching changes only the time scale and the 24 to 42 range
        // stays fixed.
        chart.setScaleYEnabled(false);

        // Horizontal zoom is capped at 22 times the full 24-hour width.
        chart.getViewPortHandler().setMaximumScaleX(22.0f);
        chart.animateX(2500);
        com.github.mikephil.charting.components.Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.NONE);
        // A blank no-data text keeps the chart empty while the first request is pending.
        // showHistory replaces it when no data comes back.
        chart.setNoDataText(" ");
    }

    @Override
    public void initData() {
        // The dialog is built here and only shown or dismissed by the share actions.
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Builds one entry per reading, tracks the highest temperature for the max line, and either
     * refills the existing data set or creates and styles a new one.
     */
    private void fillChart(List<ThermoHisListBean> value) {
        ArrayList<Entry> values = new ArrayList<Entry>();

        // Starts at -1 as a "nothing seen" marker. isMax makes the first reading the initial max,
        // so negative readings still take part in the comparison.
        float max = -1;
        boolean isMax = true;

        // The list is walked from the last element to the first, so the entries are added in the
        // reverse of the list order; the x axis takes x from ThermoHisChartActivity.toChartX.
        for (int i = (value.size() - 1); i >= 0; i--) {
            float v = value.get(i).getTemperature();
            // create_time is parsed as a yyyyMMddHHmm string. A parse failure yields 0, which
            // places that point at the epoch start.
            float time = ThermoHisChartActivity.toChartX(parseTime("" + value.get(i).getCreate_time()));

            if (isMax) {
                max = v;
                isMax = false;
            }
            if (v > max) {
                max = v;
            }

            // Readings under the 24 °C floor are drawn at the floor, with the real value kept as
            // the entry's data object. For example, 23.5 gives Entry(x, 24, 23.5).
            if (v < chartMinTemp) {
                values.add(new Entry(time, chartMinTemp, v));
            } else {
                values.add(new Entry(time, v));
            }
        }

        // The max line is added only when max moved off -1, which an empty list never does.
        if (max != -1) {
            addMaxTempLine(max);
        }

        // On later loads the existing data set is refilled in place, so the styling below is
        // applied only on the first fill. Both notify calls are needed for the chart to recompute
        // its bounds before redrawing.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.clear();
            set1.setValues(values);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        } else {
            // create a dataset
            LineDataSet set1 = new LineDataSet(values, "");

            set1.notifyDataSetChanged();

            set1.disableDashedLine();
            set1.setColor(getResources().getColor(R.color.color_constant_chart_line));
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(true);

            // Circles and value labels are off, so only the line and its fill show. The circle
            // radius and hole settings above have no visible effect while circles are off.
            set1.setDrawCircles(false);
            set1.setValueTextSize(9f);
            set1.setDrawValues(false);

            /*处理参考线样式*/
            set1.setDrawFilled(true);
            set1.setHighLightColor(getResources().getColor(R.color.color_mark_line));
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15f);

            // A gradient drawable fill is used from API 18 up. On older versions the area under
            // the line is filled with solid black.
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_history_chart);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            chart.setData(data);
        }
    }

    /**
     * Adds a red line at the highest reading, labelled with "最高体温" (highest body temperature) and
     * the value rounded to two decimals. For example, 38.456 becomes 3846 / 100 = 38.46.
     */
    public void addMaxTempLine(float max) {
        LimitLine limitLineMax = new LimitLine(max, "最高体温 "+Math.round(max*100)/100f+" ℃");
        limitLineMax.setLineWidth(1f);
        limitLineMax.setLineColor(ResourceUtils.getColor(R.color.red_text));
        limitLineMax.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLineMax.setTextSize(10);
        limitLineMax.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // The line is appended to the right axis. initChart's removeAllLimitLines is the only call
        // that clears lines on that axis.
        chart.getAxisRight().addLimitLine(limitLineMax);
    }

    @Override
    public void onClick(View v) {
        // Built for every click but used only by the two note branches. The extras carry the
        // title, the current text and the request code 0 or 1.
        Intent intent = new Intent(this, HelpFillActivity.class);
        switch (v.getId()) {
            case R.id.tv_feture:
                intent.putExtra("title_key", ResourceUtils.getResources().getString(R.string.string_help_feture_));
                intent.putExtra("content", featureText.getText());
                intent.putExtra("request_code", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_use_medicine:
                intent.putExtra("title_key", ResourceUtils.getResources().getString(R.string.string_help_use_medicine_));
                intent.putExtra("content", medicineText.getText());
                intent.putExtra("request_code", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_share_qq:
                // The dialog is shown before shareToQq, which captures the screenshot and
                // dismisses it before calling the SDK.
                loadingDialog.show();
                shareToQq();
                break;
            case R.id.tv_share_wechat:
                // Both WeChat branches need an installed client. tv_share_wechat sends to a chat
                // and tv_share_group to the timeline.
                if (wxApi.isWXAppInstalled()) {
                    loadingDialog.show();
                    shareToWeChat(true);
                } else {
                    showToast("请先安装微信客户端");
                }
                break;
            case R.id.tv_share_group:
                if (wxApi.isWXAppInstalled()) {
                    loadingDialog.show();
                    shareToWeChat(false);
                } else {
                    showToast("请先安装微信客户端");
                }
                break;
            case R.id.tv_share_microblog:
                // This branch checks that the Weibo SDK knows an installed Weibo client, which the message it
                // shows asks for.
                if (isWeiboInstalled()) {
                    loadingDialog.show();
                    shareToWeibo();
                } else {
                    showToast("请先安装新浪微博客户端");
                }
                break;
        }
    }

    /**
     * Captures the page and hands the local image path to the QQ SDK. An empty capture result ends
     * the share quietly after the dialog is dismissed.
     */
    private void shareToQq() {
        String imagePath = captureShareImage();
        loadingDialog.dismiss();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        Bundle params = new Bundle();
        // The bundle carries the captured file's path and the request type expected by the QQ SDK.
        params.putString("imageLocalUrl", imagePath);
        params.putInt("req_type", 5);
        tencent.shareToQQ(this, params, shareListener);
    }

    /**
     * onComplete and onCancel do nothing, so only a failed QQ share is reported to the user.
     */
    class ShareListener implements com.tencent.tauth.IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(com.tencent.tauth.UiError error) {
            showToast(error.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Renders the scroll view into an image file and returns its path. The 78 dp value is passed
     * in pixels through dpToPx. Callers treat an empty result as failure.
     */
    private String captureShareImage() {
        return ScreenShotUtils.capture(ResourceUtils.getContext(), this, scrollView, ResourceUtils.dpToPx(78));
    }

    /**
     * Sends the captured image to WeChat. isFriend true targets a chat session and false targets
     * the timeline.
     */
    private void shareToWeChat(boolean isFriend) {
        String imagePath = captureShareImage();
        loadingDialog.dismiss();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imagePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The full image is decoded only to build a 120 by 120 thumbnail, then recycled.
        // bitmapToBytes recycles the thumbnail after encoding it.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        bmp.recycle();
        msg.thumbData = bitmapToBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction string distinct, for
        // example "img" followed by the millisecond count.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;

        if (isFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // sendReq returning false means the request was not handed to WeChat, and a failure toast
        // is shown.
        if (!wxApi.sendReq(req)) {
            Toast.makeText(this, getString(R.string.weibosdk_toast_share_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the captured image path through ShareImageUploader and handles its result on the
     * schedulers set by RxUtils. The emitted value is cast to a String path and shared through the
     * Weibo SDK.
     */
    private void shareToWeibo() {
        ShareImageUploader.create(this, captureShareImage())
                .compose(RxUtils.schedulerTransformer())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object imagePath) {
                        shareImage((String) imagePath);
                    }

                    public void shareImage(String path) {
                        loadingDialog.dismiss();
                        com.sina.weibo.sdk.api.WeiboMultiMessage message = new com.sina.weibo.sdk.api.WeiboMultiMessage();

                        // The file at the emitted path is decoded and attached as the image of a
                        // multi-message, then sent with shareMessage.
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        com.sina.weibo.sdk.api.ImageObject imageObject = new com.sina.weibo.sdk.api.ImageObject();
                        imageObject.setImageObject(bmp);
                        if (imageObject != null) {
                            message.imageObject = imageObject;
                            weiboApi.shareMessage(message, true);
                        } else {
                            showToast(getString(R.string.weibosdk_toast_share_failed));
                        }
                    }

                    // On an upload error the dialog is dismissed and the Weibo failure text is
                    // shown.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadingDialog.dismiss();
                        showToast(getString(R.string.weibosdk_toast_share_failed));
                    }
                });
    }

    /**
     * Asks the Weibo SDK for the installed client's info. It returns true only when that info
     * exists and isLegal accepts it.
     */
    private boolean isWeiboInstalled(){
        WeiboAppManager appManager;
        com.sina.weibo.sdk.auth.WbAppInfo appInfo;
        appManager = WeiboAppManager.getInstance(this);
        appInfo = appManager.getWbAppInfo();
        return appInfo != null && appInfo.isLegal();
    }

    /**
     * Called from doResultIntent in onNewIntent once Weibo reports a finished share.
     */
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, getString(R.string.weibosdk_toast_share_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * A cancelled Weibo share produces no feedback.
     */
    @Override
    public void onWbShareCancel() {


    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, getString(R.string.weibosdk_toast_share_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns the result of a share through a new intent to this activity, and this call
        // hands that intent back to the SDK callbacks onWbShareSuccess, onWbShareCancel and onWbShareFail.
        weiboApi.doResultIntent(intent, this);
    }

    /**
     * Encodes the bitmap as PNG. The quality argument 100 has no effect for PNG, which is
     * lossless. The bitmap can be recycled right after compress because its bytes are already in
     * the stream.
     */
    private byte[] bitmapToBytes(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        if (recycle) {
            bmp.recycle();
        }

        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code, not the request code, picks which note is updated: 0 updates the
        // feature text and 1 the medicine text. Empty returned content clears the field.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (resultCode) {
                case 0:
                    String feture = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(feture)) {
                        featureText.setText(feture);
                    } else {
                        featureText.setText("");
                    }
                    break;
                case 1:
                    String medcine = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(medcine)) {
                        medicineText.setText(medcine);
                    } else {
                        medicineText.setText("");
                    }
                    break;
            }
        }

        // Every result is also passed to the Tencent instance so the QQ SDK can pick out results
        // of its own requests and call shareListener.
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * -------------------------------------util和其他callback--------
     */

    private long toTimeKey(long timeMillis) {
        Date date = new Date(timeMillis);
        dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        return Long.parseLong(dateFormat.format(date));
    }

    @Override
    public void onFailure(String msg) {
        // Presenter failures are shown as a plain short toast with the given message.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showHistory(List<ThermoHisListBean> value) {
        if (value != null && value.size() > 0) {
            fillChart(value);
        } else {
            chart.setNoDataText("没有数据");
            chart.isEmpty();
        }
        presenter.loadStatistics();
    }

    @Override
    public void showStatistics(StatisticsBean bean) {
        if (bean != null) {
            String fever = "";

            // longtime is read as minutes. A non-numeric value is logged and treated as 0, which
            // leaves the duration text empty.
            int longTime = 0;
            try {
                longTime = Integer.parseInt(bean.getLongtime());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (longTime > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(bean.getFever());
                sb.append("持续");
                // Durations under an hour print minutes only. Otherwise hours and the remainder
                // are shown, for example 135 gives 2小时15分钟, 120 gives 2小时, and 45 gives 45分钟.
                if (longTime < 60) {
                    sb.append(longTime + "分钟");
                } else {
                    int minute = longTime % 60;
                    sb.append(longTime / 60 + "小时");
                    if (minute != 0) {
                        sb.append(minute + "分钟");
                    }
                }
                fever = sb.toString();
            }

            setHighLowText(formatTemperature(bean.getLowbbt()),
                    formatTemperature(bean.getHighbbt()), fever);

            // "高烧" (high fever) and "低烧" (low fever) get their own icons and keep the bean's text.
            // Any other non-empty value shows the normal icon with "正常". An empty fever string
            // leaves the badge unchanged.
            if (!TextUtils.isEmpty(bean.getFever())) {
                if ("高烧".equals(bean.getFever())) {
                    stateText.setBackground(ResourceUtils.getResources().getDrawable(R.drawable.icon_heigh_thermo));
                    stateText.setText(bean.getFever());
                } else if ("低烧".equals(bean.getFever())) {
                    stateText.setBackground(ResourceUtils.getResources().getDrawable(R.drawable.icon_low_thermo));
                    stateText.setText(bean.getFever());
                } else {
                    stateText.setBackground(ResourceUtils.getResources().getDrawable(R.drawable.icon_normal));
                    stateText.setText("正常");
                }
            }
        } else {
            setHighLowText(" ", " ", " ");
            stateText.setBackground(ResourceUtils.getResources().getDrawable(R.drawable.icon_normal));
            stateText.setText("正常");
        }
    }

    /**
     * Empty, "无" and "0" become an empty string. Any other value gets the ℃ suffix, for example
     * "37.2" gives "37.2℃".
     */
    private String formatTemperature(String temperature) {
        return (TextUtils.isEmpty(temperature) || temperature.equals("无") || temperature.equals("0")) ? "" : temperature + "℃";
    }

    /**
     * The three arguments fill the string resource's placeholders in the order low, high,
     * duration.
     */
    private void setHighLowText(String low, String high, String time) {
        String text = String.format(ResourceUtils.getResources().getString(R.string.string_help_heigh_low), low, high, time);
        highLowText.setText(text);
    }

    @Override
    public void setPresenter(HistoryContract.HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void preInit() {
        // The presenter is built here with this activity as its view. onCreate depends on
        // setPresenter having been called before it requests history.
        new ThermoHelpPresenter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK objects are created before the history request, so every share path finds its handle
        // ready.
        tencent = com.tencent.tauth.Tencent.createInstance(qqAppId, getApplicationContext());
        shareListener =new ShareListener();
        wxApi = WXAPIFactory.createWXAPI(ResourceUtils.getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog," + "invitation_write"));
        weiboApi = new WbShareHandler(this);
        weiboApi.registerApp();
        // The window covers the past 24 hours: 24 × 3600 × 1000 = 86,400,000 ms before now,
        // converted to yyyyMMddHHmm keys.
        startTime = toTimeKey(System.currentTimeMillis() - 24 * 3600 * 1000);// 获取24小时前数据
        endTime = toTimeKey(System.currentTimeMillis());
        // History is requested only when a token is present; presenter must already be set here,
        // which preInit arranges by creating the ThermoHelpPresenter.
        if (!ResourceUtils.getUid().isEmpty()) {
            presenter.loadHistory(startTime, endTime);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onChartGestureStart(MotionEvent me, com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {
        LogUtils.info("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {
        LogUtils.info("Gesture", "END, lastGesture: " + lastPerformedGesture);
        // A single tap keeps its highlight and marker. Any other gesture, such as a drag or zoom,
        // clears the highlighted values.
        if (lastPerformedGesture != com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture.SINGLE_TAP) {
            chart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        LogUtils.info("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        LogUtils.info("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        LogUtils.info("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        LogUtils.info("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        LogUtils.info("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        LogUtils.info("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    /**
     * Only logs the selected entry with the visible x range and the chart bounds. The marker view
     * handles what the user sees.
     */
    @Override
    public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
        LogUtils.info("Entry selected", e.toString());
        LogUtils.info("LOWHIGH", "low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());
        LogUtils.info("MIN MAX", "xmin: " + chart.getXChartMin() + ", xmax: " + chart.getXChartMax() + ", ymin: "
                + chart.getYChartMin() + ", ymax: " + chart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        LogUtils.info("Nothing selected", "Nothing selected.");
    }

    /**
     * Reuses one Toast: the first call creates it and later calls replace its text and show it
     * again.
     */
    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Reverses toTimeKey: a yyyyMMddHHmm string becomes epoch milliseconds. On a parse failure
     * the result is 0, which places the point at the epoch start on the x axis.
     */
    public static long parseTime(String strTime) {
        // A new formatter is created per call, so the static method holds no shared formatter
        // state between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        long timestamp = 0;
        try {
            timestamp = dateFormat.parse(strTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chart is cleared and its listeners, marker and pending viewport jobs are dropped
        // before the reference is released, so nothing keeps calling back into the destroyed
        // activity. WeChat is unregistered to match registerApp in onCreate.
        chart.clear();
        chart.setOnChartGestureListener(null);
        chart.setOnChartValueSelectedListener(null);
        chart.setMarker(null);
        chart.clearAllViewportJobs();
        chart.removeAllViews();
        chart = null;
        wxApi.unregisterApp();
        wxApi = null;
    }
}
