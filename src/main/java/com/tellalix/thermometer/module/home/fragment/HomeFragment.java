/*
 * Builds the home screen: a three-column menu grid whose first row is a header that shows either a
 * temperature gauge or a prompt to bind a device, depending on whether a bound MAC is saved in
 * shared preferences. Temperature readings pushed in through setTemperature choose one of four
 * gauge states and are forwarded to the presenter. An alarm broadcast starts the toolbar animation
 * and asks the presenter for statistics. The answer comes back through showStatistics or
 * onFailure, which close the loading dialog and show a snackbar, a result dialog or a toast.
 * Closing the result dialog can lead to a delay picker that saves alarm settings. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy; in between it reacts
 * to device binding, animation start and stop, and requests for the alarm guide.
 */
package com.tellalix.thermometer.module.home.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tellalix.comm_library.recyclerview.listener.OnItemClickListener;
import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseToolbarFragment;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.StatisticsBean;
import com.tellalix.thermometer.entity.other.HomeMethodBean;
import com.tellalix.thermometer.module.CommonWebViewActivity;
import com.tellalix.thermometer.module.device.activity.MyDeviceActivity;
import com.tellalix.thermometer.module.home.activity.ConstantChartActivity;
import com.tellalix.thermometer.module.home.activity.ThermoHelpActivity;
import com.tellalix.thermometer.module.home.activity.ThermoHisActivity;
import com.tellalix.thermometer.module.home.adapter.HomeMethodAdapter;
import com.tellalix.thermometer.module.home.contract.HomeContract;
import com.tellalix.thermometer.module.home.controller.HomePresenter;
import com.tellalix.thermometer.module.home.prefs.FirstLoadPrefs;
import com.tellalix.thermometer.module.setting.activity.AlarmSetActivity;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.GuideDialogs;
import com.tellalix.thermometer.util.PickerDialogs;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.UpdateChecker;
import com.tellalix.thermometer.widget.HomeTopView;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;
import com.tellalix.thermometer.widget.guide_view.GuideConfirmListener;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseToolbarFragment implements View.OnClickListener,
        OnItemClickListener, HomeContract.View {

    private RecyclerView recyclerView;

    private TextView topTextView;

    private HomeTopView homeTopView;
    private ViewSwitcher viewSwitcher;

    private HomeMethodAdapter adapter;
    private HomeContract.Presenter presenter;

    private LoadingDialog loadingDialog;
    private RefreshListener refreshListener;

    private AlertDialog guideDialog, firstGuideDialog;
    /**
     * Set only when the user confirms the alarm-setting guide; refreshAdapterState checks it
     * before turning on the device guide in the adapter.
     */
    private boolean guideShown;

    private AlertDialog resultDialog;
    private Dialog delayDialog;
    /**
     * Set by the animation broadcast (true for code 1, false otherwise) and read when statistics
     * arrive, to decide whether closing the result dialog also opens the delay picker.
     */
    private boolean needDelayPrompt = false;

    //动画
    private AnimationDrawable frameAnimation;

    private UpdateUiBR updateReceiver;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * 刷新监听
     */
    public interface RefreshListener {
        void onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadcast();
    }

    @Override
    public void initViews(View rootView) {
        loadingDialog = new LoadingDialog(activity);

        setNavigationIcon(R.drawable.icon_home_alarm);
        setToolbarTitle(ResourceUtils.getString(R.string.string_home_title));

        recyclerView = rootView.findViewById(R.id.gv_detail);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header, which takes all three columns; every menu item takes
                // one cell, so the items fill rows of three below it.
                return position == 0 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * 初始化顶部菜单头布局
     */
    private void initHeadView() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        View headView = View.inflate(getContext(), R.layout.layout_fragment_home_head, null);
        viewSwitcher = headView.findViewById(R.id.vr_top);
        // The gauge height is 58% of the screen height left after reserving 140 dp. For example,
        // with a 1920 px screen where 140 dp is 420 px, the height is (1920 - 420) * 0.58 = 870
        // px. The same size is applied to homeTopView below.
        viewSwitcher.setLayoutParams(new LinearLayout.LayoutParams(width, (int) ((height - ResourceUtils.dpToPx(140)) * 0.58)));

        homeTopView = (HomeTopView) headView.findViewById(R.id.home_top_view);
        homeTopView.setLayoutParams(new FrameLayout.LayoutParams(width, (int) ((height - ResourceUtils.dpToPx(140)) * 0.58)));

        topTextView = headView.findViewById(R.id.tv_top);

        // Needs the adapter created first, so initData builds the adapter before calling this.
        adapter.addHeadView(headView);
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        updateReceiver = new UpdateUiBR();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_device_action");
        intentFilter.addAction("update_animation_action");
        intentFilter.addAction("guide_alarm_set_action");
        // The receiver stays registered from onCreate until onDestroy, which unregisters it, so
        // broadcasts arriving while the view is off screen still reach the fragment.
        localBroadcastManager.registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void initData() {
        new HomePresenter(this);
        //RecyclerView数据加载
        TypedArray typedArray = getResources().obtainTypedArray(R.array.icon_home_fragment_list);
        String[] menuNames = ResourceUtils.getStringArray(R.array.name_home_fragment_list);
        List<HomeMethodBean> menuList = new ArrayList<>();
        // Names are indexed by the icon array's positions, so the name array needs at least as
        // many entries as the icon array. Entries that are not resources fall back to the history
        // icon.
        for (int i = 0; i < typedArray.length(); i++) {
            HomeMethodBean bean = new HomeMethodBean();
            bean.setIcon(typedArray.getResourceId(i, R.drawable.icon_home_history_bbt)).setName(menuNames[i]);
            menuList.add(bean);
        }
        adapter = new HomeMethodAdapter(getContext());
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(menuList);
        // Order matters: the header must exist before updateTopView uses viewSwitcher and before
        // showGuideIfFirst anchors its guide to topTextView.
        initHeadView();
        updateTopView();
        showGuideIfFirst();
        UpdateChecker.checkUpdate(activity);
    }

    /**
     * 更新顶部状态
     * 0表示已经绑定，1表示未绑定
     */
    private void updateTopView() {
        String mac = getBindMac();
        if (!TextUtils.isEmpty(mac)) {
            // Child 0 is the bound-device view and child 1 is the bind prompt; the empty default
            // from getBindMac counts as unbound.
            viewSwitcher.setDisplayedChild(0);
        } else {
            viewSwitcher.setDisplayedChild(1);
        }
    }

    /**
     * 首次进入引导绑定体温仪器
     */
    private void showGuideIfFirst() {
        String bindMac = getBindMac();
        // Any load that does not show the guide, including one where a device is already bound,
        // clears the first-load flag, so the guide can appear at most once. Confirming it also
        // clears the flag and opens the device screen with "first" set to true.
        if (FirstLoadPrefs.isFirstLoad(activity) && TextUtils.isEmpty(bindMac)) {
            firstGuideDialog = GuideDialogs.showBindingGuide1(activity, topTextView, new GuideConfirmListener() {

                @Override
                public void onConfirm() {
                    FirstLoadPrefs.setFirstLoad(activity, false);
                    Intent intent = new Intent(activity, MyDeviceActivity.class);
                    intent.putExtra("first", true);
                    ActivityCompat.startActivity(activity, intent, null);
                    firstGuideDialog.dismiss();
                }
            });
        } else {
            FirstLoadPrefs.setFirstLoad(activity, false);
        }
    }

    /**
     * 获取绑定设备MAC地址
     *
     * @return xx:xx
     */
    private String getBindMac() {
        // An empty string is returned when no device has been bound.
        return (String) SharedPrefsUtils.get(activity, "bind_hibaby_mac_key", "");
    }

    /**
     * 设置温度数据
     *
     * @param temperature 温度数据
     */
    public void setTemperature(float temperature) {
        LogUtils.error("okj", "===" + temperature);
        // Readings are ignored while the bind prompt (child 1) is shown. Examples: 37.5 gives the
        // warning state, 38.5 the alert state, and 35.9 the empty state. The gauge progress is
        // still set to the raw value in every case.
        if (viewSwitcher.getDisplayedChild() != 1) {
            // Ranges are half-open: below 36 is empty, [36, 37.5) normal, [37.5, 38.5) warning,
            // 38.5 and up alert. A NaN reading fails every comparison and falls through to the
            // empty state.
            if (temperature >= 36 && temperature < 37.5) {
                homeTopView.applyNormalState();
            } else if (temperature >= 37.5 && temperature < 38.5) {
                homeTopView.applyWarningState();
            } else if (temperature >= 38.5) {
                homeTopView.applyAlertState();
            } else {
                homeTopView.applyEmptyState();
            }
            homeTopView.setProgress(temperature);
            if (presenter != null) {
                presenter.onTemperatureChanged(temperature);
            }
        }
    }

    @Override
    protected void onNavigationClick(View view) {
        super.onNavigationClick(view);
        // A toolbar tap passes false, so a load error reaches onFailure rather than falling back.
        startMeasuring(false);
    }

    /**
     * 开始测量
     */
    private void startMeasuring(boolean useFallback) {
        // The loading dialog is closed again by showStatistics or onFailure.
        loadingDialog.show();
        presenter.loadStatistics(useFallback);
    }

    /**
     * 通知刷新
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        // topTextView comes from the header inflated in initHeadView, so the header must exist
        // before this runs.
        topTextView.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param v 跳到绑定设备界面
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top:
                Intent intent;
                intent = new Intent(activity, MyDeviceActivity.class);
                ActivityCompat.startActivity(activity, intent, null);
                break;
        }
    }

    /**
     * 显示测温结果对话框
     *
     * @param message   检测结果
     * @param showDelay 是否提示延时
     */
    private void showResultDialog(@NonNull String title, @NonNull String message, final boolean showDelay) {
        // Closes any result dialog still open, so resultDialog refers to the one visible dialog
        // that the click handler later dismisses.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        resultDialog = PickerDialogs.showFeverRemindDialog(activity, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.error("isDisplay", "是否显示延时对话框==" + showDelay);
                // showDelay holds the value of needDelayPrompt from when the result arrived, not
                // from when the button is clicked.
                if (showDelay) {
                    showDelayDialog();
                }
                notifyRefresh();
                refreshAdapterState();
                resultDialog.dismiss();
            }
        });
    }

    /**
     * 刷新Adapter状态
     */
    private void refreshAdapterState() {
        // The device guide is turned on only after the alarm guide was confirmed and a device is
        // bound; otherwise the adapter is left as it is.
        if (guideShown && adapter != null) {
            String bindMac = getBindMac();
            if (!TextUtils.isEmpty(bindMac)) {
                adapter.setDeviceGuideEnabled(true);
            }
        }
    }

    /**
     * 是否开启延时关闭警报
     */
    private void showDelayDialog() {
        if (delayDialog != null && delayDialog.isShowing()) {
            delayDialog.dismiss();
        }
        delayDialog = PickerDialogs.showDelayDialog(activity, new PickerDialogs.OnItemPickListener() {
            @Override
            public void onItemPicked(AlertDialog dialog, int position) {
                // Reuses the cached alarm settings so that only the delay changes, or creates new
                // settings if none are cached. The picked position indexes
                // PickerDialogs.delayMinutes.
                AlarmSetInfoBean infoBean = AppCache.getAlarmSetInfo(activity);
                if (infoBean != null) {
                    infoBean.setDelayMinutes(PickerDialogs.delayMinutes[position]);
                } else {
                    infoBean = new AlarmSetInfoBean().setDelayMinutes(PickerDialogs.delayMinutes[position]);
                }
                LogUtils.error("保存延时时间", "分钟===" + infoBean.getDelayMinutes());
                AppCache.saveAlarmSetInfo(activity, infoBean);
                notifyRefresh();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the header, so menu entries are handled from 1. Entry 4 has no screen of
        // its own: it asks the presenter, which answers through showDoctorUrl.
        switch (position) {
            case 1:
                //24小时恒温观察
                startActivity(new Intent(activity, ConstantChartActivity.class));
                break;
            case 2:
                //测温历史
                startActivity(new Intent(activity, ThermoHisActivity.class));
                break;
            case 3:
                //闹钟设置
                ActivityCompat.startActivity(activity, new Intent(activity, AlarmSetActivity.class), null);
                break;
            case 4:
                //找医生
                presenter.loadDoctor();
                break;
            case 5:
                //帮助
                ActivityCompat.startActivity(activity, new Intent(activity, ThermoHelpActivity.class), null);
                break;
            case 6:
                //我的设备
                ActivityCompat.startActivity(activity, new Intent(activity, MyDeviceActivity.class), null);
                break;
        }
    }

    /**
     * 展示找医生链接
     *
     * @param url 网页链接
     */
    @Override
    public void showDoctorUrl(String url) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("html_key", url);
        intent.putExtra("title_key", ResourceUtils.getString(R.string.string_find_doctor));
        ActivityCompat.startActivity(activity, intent, null);
    }

    /**
     * 显示统计结果
     *
     * @param bean 回调结果
     */
    @Override
    public void showStatistics(StatisticsBean bean) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A missing bean or empty results text shows a snackbar saying the temperature is normal
        // instead of a dialog.
        if (bean == null || TextUtils.isEmpty(bean.getResults())) {
            SnackbarUtils.show(activity, "温度正常");
        } else {
            showResultDialog(null, bean.getResults(), needDelayPrompt);
        }
    }

    /**
     * 开启动画
     */
    public void startAnimation() {
        // The animated navigation icon is set and cached only on the first start after a stop.
        // Later alarms reuse the cached drawable until stopAnimation clears it.
        if (frameAnimation == null) {
            setNavigationIcon(R.drawable.frame_anim_home_alarm);
            frameAnimation = (AnimationDrawable) getToolbar().getNavigationIcon();
            frameAnimation.stop();
        }
        frameAnimation.start();
        registerHost();
        // Passes true, unlike a toolbar tap, so a load error shows the fallback text instead of
        // being reported when the alarm drives the check.
        startMeasuring(true);
    }

    /**
     * 注册宿主Activity
     */
    private void registerHost() {
        // When another activity is on top of the host, the activities above it are finished so
        // that the host becomes current.
        if (ActivityStack.getInstance().currentActivity() != activity) {
            ActivityStack.getInstance().finishActivitiesAbove(activity);
        }
    }

    /**
     * 关闭动画
     */
    public void stopAnimation() {
        if (frameAnimation != null) {
            frameAnimation.stop();
            // Clearing the cache makes the next startAnimation install the animated icon again,
            // because the line below replaces it with the static one.
            frameAnimation = null;
        }
        setNavigationIcon(R.drawable.icon_home_alarm);
    }

    /**
     * 设置代理
     *
     * @param presenter 代理
     */
    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 失败回调
     *
     * @param message 失败原因
     */
    @Override
    public void onFailure(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 销毁界面
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        localBroadcastManager.unregisterReceiver(updateReceiver);
        if (presenter != null) {
            presenter.execute();
        }
    }

    /**
     * 更新Adapter中布局状态
     *
     * @param first 是否是首次绑定
     */
    private void updateAdapterDisplay(boolean first) {
        // Only a first-time binding turns on the alarm guide in the adapter; other binding updates
        // leave the adapter unchanged.
        if (first) {
            if (adapter != null) {
                adapter.setAlarmGuideEnabled(true);
            }
        }
    }

    /**
     * 引导提示闹钟设置
     */
    private void showGuideDialog() {
        // The guide is anchored to toolbar child 1. Confirming it sets guideShown and performs a
        // click on that same child before closing the guide.
        guideDialog = GuideDialogs.showUserGuide(activity, getToolbar().getChildAt(1), 0, new GuideConfirmListener() {
            @Override
            public void onConfirm() {
                guideShown = true;
                getToolbar().getChildAt(1).performClick();
                guideDialog.dismiss();
            }
        });
    }

    /**
     * 更新Ui的广播
     */
    public class UpdateUiBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_device_action".equals(action)) {
                // A missing "first" extra counts as a repeat binding. The presenter is also
                // resumed so that it can react to the new binding.
                boolean first = intent.getBooleanExtra("first", false);
                updateTopView();
                if (presenter != null) {
                    presenter.onResume();
                }
                updateAdapterDisplay(first);
            } else if ("update_animation_action".equals(action)) {
                //动画广播
                int code = intent.getIntExtra("code", 1);
                // A missing code defaults to 1, which starts the alarm animation; any other value
                // stops it.
                if (code == 1) {
                    needDelayPrompt = true;
                    startAnimation();
                } else {
                    needDelayPrompt = false;
                    stopAnimation();
                }
            } else if ("guide_alarm_set_action".equals(action)) {
                showGuideDialog();
            }
        }
    }
}
