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
import com.tellalix.thermometer.module.home.controller.HomeController;
import com.tellalix.thermometer.network.RxTransformers;
import com.tellalix.thermometer.network.ShareImageUploader;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.ScreenShotUtils;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.e;
import com.github.mikephil.charting.components.g;
import com.github.mikephil.charting.components.h;
import com.github.mikephil.charting.components.i;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.k;
import com.github.mikephil.charting.data.l;
import com.github.mikephil.charting.e.b.f;
import com.github.mikephil.charting.g.d;
import com.github.mikephil.charting.h.t;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.b_2;
import com.sina.weibo.sdk.c_2;
import com.sina.weibo.sdk.share.b;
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

public class ThermoHelpActivity extends BaseViewActivity
        implements View.OnClickListener, HistoryContract.HomeView, com.github.mikephil.charting.g.c, d,
        com.sina.weibo.sdk.share.a_2
        {
    /**
     * 查询历史数据的开始时间
     */
    private Long startTime;
    /**
     * 查询历史数据的结束时间
     */
    private Long endTime;
    private TextView highLowText;
    private TextView stateText;
    private TextView featureText;
    private TextView medicineText;

    private HistoryContract.HomePresenter presenter;
    private SimpleDateFormat dateFormat;

    private LoadingDialog loadingDialog;

    private LineChart chart;
    private ScrollView scrollView;
    private boolean firstLoad = true;

    private float chartMaxTemp = 42;

    private float chartMinTemp = 24;
    private com.tencent.tauth.c tencent;
    public ShareListener shareListener;
    public final String qqAppId = "YOUR_QQ_APP_ID";

    private IWXAPI wxApi;
    private b weiboApi;
    public Toast toast = null;

    @Override
    public int inflateMenu() {
        return R.layout.activity_help;
    }

    @Override
    public void onLoadContent() {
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
        // The placeholders keep the format string filled until the statistics arrive.
        setHighLowText(" ", " ", " ");

        showContent();

        initChart();
    }

    private void initChart() {
        chart = (LineChart) findViewById(R.id.chart_help);
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.WHITE);
        chart.getDescription().b(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        HelpLineChartMarkerView markerView = new HelpLineChartMarkerView(this, R.layout.custom_marker_view);
        markerView.setChartView(chart); // For bounds control
        chart.setMarker(markerView); // Set the marker to the chart

        h xAxis = chart.getXAxis();
        xAxis.a(false);
        xAxis.a(h.a_2.BOTTOM);
        xAxis.a(4f);
        xAxis.a(ResourceUtils.getColor(R.color.color_chart_xaxis));
        xAxis.c(false);
        // The x values are epoch milliseconds, so the label shows the hour and minute of each
        // reading.
        xAxis.a(new com.github.mikephil.charting.c.d() {

            private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            @Override
            public String a(float v, com.github.mikephil.charting.components.a_2 aAxis) {
                return formatter.format(new Date((long) v));
            }

            @Override
            public int a() {
                return 0;
            }
        });
        // The 38.5 and 37.5 lines mark the fever bands. The white lines at 27, 30, 33 and 36
        // divide the chart background into bands.
        g limitLineHight = new g(38.5f, "");
        limitLineHight.a(1f);
        limitLineHight.a(ResourceUtils.getColor(R.color.color_help_high_thermo));
        limitLineHight.a(10f, 5f, 0f);
        limitLineHight.a(g.a_2.RIGHT_TOP);
        limitLineHight.f(10);
        limitLineHight.a(Typeface.defaultFromStyle(Typeface.NORMAL));

        g limitLineLow = new g(37.5f, "");

        limitLineLow.a(1f);
        limitLineLow.a(ResourceUtils.getColor(R.color.color_low_thermo));
        limitLineLow.a(10f, 5f, 0f);
        limitLineLow.a(g.a_2.RIGHT_TOP);
        limitLineLow.f(10);
        limitLineLow.a(Typeface.defaultFromStyle(Typeface.NORMAL));

        //这里是白色分界线
        g limitLine1 = new g(27f, "");
        limitLine1.a(1f);
        limitLine1.a(ResourceUtils.getColor(R.color.white));
        limitLine1.a(10f, 5f, 0f);
        limitLine1.a(Typeface.defaultFromStyle(Typeface.NORMAL));
        g limitLine2 = new g(30f, "");
        limitLine2.a(1f);
        limitLine2.a(ResourceUtils.getColor(R.color.white));
        limitLine2.a(10f, 5f, 0f);
        limitLine2.a(Typeface.defaultFromStyle(Typeface.NORMAL));
        g limitLine3 = new g(33f, "");
        limitLine3.a(1f);
        limitLine3.a(ResourceUtils.getColor(R.color.white));
        limitLine3.a(10f, 5f, 0f);
        limitLine3.a(Typeface.defaultFromStyle(Typeface.NORMAL));
        g limitLine4 = new g(36f, "");
        limitLine4.a(1f);
        limitLine4.a(ResourceUtils.getColor(R.color.white));
        limitLine4.a(10f, 5f, 0f);
        limitLine4.a(Typeface.defaultFromStyle(Typeface.NORMAL));

        t rightRenderer = chart.getRendererRightYAxis();
        i yAxis = chart.getAxisRight();
        yAxis.m();
        yAxis.a(limitLineHight);
        yAxis.a(limitLineLow);
        yAxis.a(limitLine1);
        yAxis.a(limitLine2);
        yAxis.a(limitLine3);
        yAxis.a(limitLine4);
        yAxis.a(4f);
        yAxis.f(13);
        // Both axes get the same 24 to 42 range so the left axis, which is hidden, cannot scale
        // differently from the right axis.
        yAxis.c(chartMaxTemp);
        yAxis.b(chartMinTemp);

        yAxis.a(10f, 10f, 0f);
        yAxis.a(false);

        i leftyAxis = chart.getAxisLeft();

        leftyAxis.b(false);
        leftyAxis.c(chartMaxTemp);
        leftyAxis.b(chartMinTemp);

        t mPaint = rightRenderer;
        Paint p = mPaint.b();

        int[] colors = new int[]{ResourceUtils.getColor(R.color.color_help_1),
                ResourceUtils.getColor(R.color.color_help_2), ResourceUtils.getColor(R.color.color_help_3),
                ResourceUtils.getColor(R.color.color_help_4)};
        float[] positions = new float[]{0.1f, 0.3f, 0.4f, 1f};

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The gradient spans from y = 24 px down to a quarter of the screen height. It is set on
        // the right-axis renderer's paint, and positions 0.1 to 1 spread the four colours over
        // that span.
        double y2 = dm.heightPixels * 0.25;
        Shader mShader = new LinearGradient(0, 24, 0, (float) y2, colors, positions, Shader.TileMode.CLAMP);

        p.setShader(mShader);
        chart.setRendererRightYAxis(rightRenderer);

        chart.getAxisLeft().b(false);
        // Only horizontal zoom is allowed, so the fixed temperature range is kept.
        chart.setScaleYEnabled(false);

        chart.getViewPortHandler().b(22.0f);
        chart.a(2500);
        com.github.mikephil.charting.components.e l = chart.getLegend();
        l.a(e.b.NONE);
        chart.setNoDataText(" ");
    }

    @Override
    public void initData() {
        loadingDialog = new LoadingDialog(this);
    }

    private void fillChart(List<ThermoHisListBean> value) {
        ArrayList<Entry> values = new ArrayList<Entry>();

        // isMax makes the first reading seed max, so -1 is only a "no data" marker and a negative
        // reading cannot be lost against it.
        float max = -1;
        boolean isMax = true;

        // The list is walked from the last element to the first, so the entries are added in the
        // reverse of the list order; the x axis treats x as epoch milliseconds.
        for (int i = (value.size() - 1); i >= 0; i--) {
            float v = value.get(i).getTemperature();
            float time = parseTime("" + value.get(i).getCreate_time());

            if (isMax) {
                max = v;
                isMax = false;
            }
            if (v > max) {
                max = v;
            }

            if (v < chartMinTemp) {
                // Readings below the axis floor are drawn at chartMinTemp so the point stays
                // inside the visible range; the real reading rides along as the entry's data
                // object.
                values.add(new Entry(time, chartMinTemp, v));
            } else {
                values.add(new Entry(time, v));
            }
        }

        // max stays -1 only when the list is empty; showHistory never calls this method with an
        // empty list.
        if (max != -1) {
            addMaxTempLine(max);
        }

        // When a data set already exists its entries are replaced in place and the chart is told
        // to recompute, instead of building a new data object.
        if (chart.getData() != null && ((k) chart.getData()).d() > 0) {
            l set1 = (l) ((k) chart.getData()).a(0);
            set1.A();
            set1.a(values);
            ((k) chart.getData()).b();
            chart.h();
            chart.invalidate();
        } else {
            // create a dataset
            l set1 = new l(values, "");

            set1.b();

            set1.F();
            set1.c(getResources().getColor(R.color.color_constant_chart_line));
            set1.f(1f);
            set1.e(3f);
            set1.c(true);

            set1.b(false);
            set1.a(9f);
            set1.a(false);

            /*处理参考线样式*/
            set1.d(true);
            set1.a(getResources().getColor(R.color.color_mark_line));
            set1.c(1f);
            set1.a(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.b(15f);

            if (com.github.mikephil.charting.i.i.d() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_history_chart);
                set1.a(drawable);
            } else {
                set1.g(Color.BLACK);
            }

            ArrayList<f> dataSets = new ArrayList<f>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            k data = new k(dataSets);
            chart.setData(data);
        }
    }

    public void addMaxTempLine(float max) {
        // The label rounds to two decimals: 37.856 becomes Math.round(3785.6) = 3786, divided by
        // 100f gives 37.86.
        g limitLineMax = new g(max, "最高体温 "+Math.round(max*100)/100f+" ℃");
        limitLineMax.a(1f);
        limitLineMax.a(ResourceUtils.getColor(R.color.red_text));
        limitLineMax.a(g.a_2.RIGHT_TOP);
        limitLineMax.f(10);
        limitLineMax.a(Typeface.defaultFromStyle(Typeface.NORMAL));

        // Each call adds one more line to the right axis and none are removed, so every reload of
        // the history adds another maximum line.
        chart.getAxisRight().a(limitLineMax);
    }

    @Override
    public void onClick(View v) {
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
                loadingDialog.show();
                shareToQq();
                break;
            case R.id.tv_share_wechat:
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
                // This branch checks for a stored, valid Weibo token, even though the message it
                // shows refers to installing the client.
                if (isWeiboLoggedIn()) {
                    loadingDialog.show();
                    shareToWeibo();
                } else {
                    showToast("请先安装新浪微博客户端");
                }
                break;
        }
    }

    /**
     * The capture runs on the UI thread before the dialog is dismissed. An empty path means the
     * screenshot failed, and in that case nothing is shared.
     */
    private void shareToQq() {
        String imagePath = captureShareImage();
        loadingDialog.dismiss();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imagePath);
        params.putInt("req_type", 5);
        tencent.a(this, params, shareListener);
    }

    class ShareListener implements com.tencent.tauth.b {

        @Override
        public void a(Object o) {

        }

        @Override
        public void a(com.tencent.tauth.d d) {
            showToast(d.b);
        }

        @Override
        public void a() {

        }
    }

    private String captureShareImage() {
        // The scroll view is captured, together with a 78 dp value passed to the helper.
        return ScreenShotUtils.capture(ResourceUtils.getContext(), this, scrollView, ResourceUtils.dpToPx(78));
    }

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

        // The full-size image is scaled to a 120x120 thumbnail and then recycled. bitmapToBytes
        // recycles the thumbnail after compressing it.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        bmp.recycle();
        msg.thumbData = bitmapToBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is made unique per request by adding the current time in
        // milliseconds.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;

        if (isFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if (!wxApi.sendReq(req)) {
            Toast.makeText(this, getString(R.string.weibosdk_toast_share_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToWeibo() {
        ShareImageUploader.create(this, captureShareImage())
                .a(RxTransformers.applySchedulers())
                .b(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object imagePath) {
                        shareImage((String) imagePath);
                    }

                    public void shareImage(String path) {
                        loadingDialog.dismiss();
                        com.sina.weibo.sdk.api.a_2 message = new com.sina.weibo.sdk.api.a_2();

                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        com.sina.weibo.sdk.api.ImageObject imageObject = new com.sina.weibo.sdk.api.ImageObject();
                        imageObject.a(bmp);
                        if (imageObject != null) {
                            message.c = imageObject;
                            weiboApi.a(message, true);
                        } else {
                            showToast(getString(R.string.weibosdk_toast_share_failed));
                        }
                    }
                });
    }

    private boolean isWeiboLoggedIn(){
        c_2 accessTokenKeeper;
        com.sina.weibo.sdk.auth.c accessToken;
        accessTokenKeeper = c_2.a(this);
        accessToken = accessTokenKeeper.a();
        return accessToken != null && accessToken.c();
    }

    @Override
    public void o() {
        Toast.makeText(this, getString(R.string.weibosdk_toast_share_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void p() {


    }

    @Override
    public void q() {
        Toast.makeText(this, getString(R.string.weibosdk_toast_share_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns the result of a share through a new intent to this activity, and this call
        // hands that intent back to the SDK callbacks o, p and q.
        weiboApi.a(intent, this);
    }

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
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The result code from the editor, not the request code, selects which text view gets
            // updated; 0 is the feature text and 1 is the medicine text.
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

        // The QQ SDK has to see every activity result so it can deliver its callbacks to
        // shareListener.
        if (tencent != null) {
            tencent.a(requestCode, resultCode, data);
        }
    }

    /**
     * -------------------------------------util和其他callback--------
     */

    private long toTimestamp(long timeMillis) {
        Date date = new Date(timeMillis);
        // The result is the local time written as digits and read as a number, not epoch time: for
        // example 2:05 pm on a day gives a value of the form yyyyMMdd1405.
        dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        return new Long(dateFormat.format(date));
    }

    @Override
    public void onFailure(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showHistory(List<ThermoHisListBean> value) {
        if (value != null && value.size() > 0) {
            fillChart(value);
        } else {
            chart.setNoDataText("没有数据");
            chart.u();
        }
        // Statistics are requested only after the history has been handled, whether or not it
        // contained any data.
        presenter.loadStatistics();
    }

    @Override
    public void showStatistics(StatisticsBean bean) {
        if (bean != null) {
            String fever = "";

            int longTime = 0;
            try {
                // A value that is not a number leaves longTime at 0, and in that case no duration
                // text is built.
                longTime = new Integer(bean.getLongtime());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (longTime > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(bean.getFever());
                sb.append("持续");
                // Durations under an hour are shown in minutes. Otherwise hours and the leftover
                // minutes are shown: 135 gives 2 hours and 15 minutes, and 120 gives 2 hours with
                // no minutes part.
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

            // Only the two fever values from the server get their own style. Any other non-empty
            // value is shown as normal, and an empty value leaves the label as it was.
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

    private String formatTemperature(String temperature) {
        // Empty values, "无" and "0" all become an empty string, so no unit is shown next to a
        // missing value.
        return (TextUtils.isEmpty(temperature) || temperature.equals("无") || temperature.equals("0")) ? "" : temperature + "℃";
    }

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
        new HomeController(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tencent = com.tencent.tauth.c.a(qqAppId, getApplicationContext());
        shareListener =new ShareListener();
        wxApi = WXAPIFactory.createWXAPI(ResourceUtils.getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        b_2.a(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog," + "invitation_write"));
        weiboApi = new b(this);
        weiboApi.a();
        // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int; the query covers the last 24
        // hours in the yyyyMMddHHmm number form.
        startTime = toTimestamp(System.currentTimeMillis() - 24 * 3600 * 1000);// 获取24小时前数据
        endTime = toTimestamp(System.currentTimeMillis());
        // History is requested only when a token is present; presenter must already be set here,
        // which preInit arranges by creating the HomeController.
        if (!ResourceUtils.getUid().isEmpty()) {
            presenter.loadHistory(startTime, endTime);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void a(MotionEvent me, com.github.mikephil.charting.g.b.a_2 lastPerformedGesture) {
        LogUtils.info("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void b(MotionEvent me, com.github.mikephil.charting.g.b.a_2 lastPerformedGesture) {
        LogUtils.info("Gesture", "END, lastGesture: " + lastPerformedGesture);
        // Any gesture other than a single tap clears the highlight, so the marker does not stay
        // behind after dragging or zooming.
        if (lastPerformedGesture != com.github.mikephil.charting.g.b.a_2.SINGLE_TAP) {
            chart.a((com.github.mikephil.charting.d.d[]) null);
        }
    }

    @Override
    public void a(MotionEvent me) {
        LogUtils.info("LongPress", "Chart longpressed.");
    }

    @Override
    public void b(MotionEvent me) {
        LogUtils.info("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void c(MotionEvent me) {
        LogUtils.info("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        LogUtils.info("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void a(MotionEvent me, float scaleX, float scaleY) {
        LogUtils.info("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void b(MotionEvent me, float dX, float dY) {
        LogUtils.info("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    @Override
    public void a(Entry e, com.github.mikephil.charting.d.d h) {
        LogUtils.info("Entry selected", e.toString());
        LogUtils.info("LOWHIGH", "low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());
        LogUtils.info("MIN MAX", "xmin: " + chart.getXChartMin() + ", xmax: " + chart.getXChartMax() + ", ymin: "
                + chart.getYChartMin() + ", ymax: " + chart.getYChartMax());
    }

    @Override
    public void b_() {
        LogUtils.info("Nothing selected", "Nothing selected.");
    }

    /**
     * One Toast is reused, so a new message replaces the current one instead of queuing behind it.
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
     * Reverses toTimestamp: a yyyyMMddHHmm string becomes epoch milliseconds. On a parse failure
     * the result is 0, which places the point at the epoch start on the x axis.
     */
    public static long parseTime(String strTime) {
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
        // The listeners and the marker are released and the chart reference is dropped, so the
        // activity is not held by chart callbacks. The WeChat API is unregistered here, matching
        // the registerApp call in onCreate.
        chart.t();
        chart.setOnChartGestureListener(null);
        chart.setOnChartValueSelectedListener(null);
        chart.setMarker(null);
        chart.C();
        chart.removeAllViews();
        chart = null;
        wxApi.unregisterApp();
        wxApi = null;
    }
}
