/*
 * Builds the settings screen and routes its taps. initViews finds the cache label and two
 * power-related buttons. initData fills in the cache size and decides which of those buttons to
 * show. onViewInflated points every row at onClick, which dispatches by view id to other screens,
 * a cache clear, a Bluetooth restart or logout. All cache work goes through refreshCacheSize,
 * whose flag chooses between measuring and clearing, and whose result lands in the shared
 * cacheText label. onViewInflated uses autoRunButton and whiteListButton directly, so it relies on
 * initViews having assigned them first.
 */
package com.tellalix.thermometer.module.setting.fragment;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalix.comm_library.utils.CacheUtils;
import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseToolbarFragment;
import com.tellalix.thermometer.entity.other.SaveCacheDeviceInfo;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.home.activity.PowerSavingModeActivity;
import com.tellalix.thermometer.module.setting.activity.AboutActivity;
import com.tellalix.thermometer.module.setting.activity.AccountInfoActivity;
import com.tellalix.thermometer.module.setting.activity.AlarmSetActivity;
import com.tellalix.thermometer.module.setting.activity.BabyInfoActivity;
import com.tellalix.thermometer.module.setting.activity.FeedbackActivity;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.service.TraceServiceImpl;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ClickThrottle;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.RxUtils;
import com.tellalix.thermometer.util.ToastUtils;
import com.tellalix.thermometer.websocket.WebSocketManager;

import org.litepal.crud.DataSupport;

/**
 * 我的模块
 */
public class SettingFragment extends BaseToolbarFragment implements View.OnClickListener {

    /**
     * Shows the cache size, and its text also serves as state: onClick reads it back and treats
     * exactly "0KB" as nothing to clear.
     */
    TextView cacheText;
    private TextView autoRunButton;
    private TextView whiteListButton;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initViews(View view) {
        clearNavigationIcon();
        setToolbarTitle(ResourceUtils.getString(R.string.string_setting));
        cacheText = (TextView) view.findViewById(R.id.textview_cache_show);
        autoRunButton = (TextView) view.findViewById(R.id.btn_auto_run);
        whiteListButton = (TextView) view.findViewById(R.id.btn_white_list_matters);
    }

    @Override
    public void initData() {
        // Passing true only measures the cache, so opening the screen never deletes anything.
        refreshCacheSize(true);
        try {
            // Each button is hidden when its check returns true. If either call throws, both are
            // hidden rather than offering a setting that may not work.
            autoRunButton.setVisibility(com.xdandroid.hellodaemon.IntentWrapper.isAutoStartUnavailable() ? View.GONE : View.VISIBLE);
            whiteListButton.setVisibility(com.xdandroid.hellodaemon.IntentWrapper.isIgnoringBatteryOptimizations(activity) ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            autoRunButton.setVisibility(View.GONE);
            whiteListButton.setVisibility(View.GONE);
        }
    }

    /**
     * With calculateOnly true, the cache size is computed and emitted. With false, the cache is
     * cleared and null is emitted. Both paths emit one value and complete, and showCacheSize
     * decides what the value means from the same flag captured here.
     */
    private void refreshCacheSize(final boolean calculateOnly) {
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Stays null both when clearing and when the size calculation throws, so the flag,
                // not the value, tells those two cases apart.
                String cacheSize = null;
                if (calculateOnly) {
                    try {
                        // Only the measuring call is wrapped; an exception from clearCache is not
                        // caught inside this block.
                        cacheSize = CacheUtils.getTotalCacheSize(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CacheUtils.clearCache(activity);
                }
                subscriber.onNext(cacheSize);
                subscriber.onCompleted();
            }
        });
        RxUtils.subscribe(observable, new Action1<String>() {
            @Override
            public void call(String size) {
                showCacheSize(size);
            }

            private void showCacheSize(String size) {
                // An empty or null size means either a clear or a failed calculation; a failed
                // calculation leaves the label as it was. After a clear the label is set to the
                // literal "0KB", which onClick compares against to skip a redundant clear.
                if (TextUtils.isEmpty(size)) {
                    if (calculateOnly) {
                        return;
                    }
                    ToastUtils.showToast(activity, R.string.string_clean_succeed, Toast.LENGTH_SHORT);
                    cacheText.setText("0KB");
                } else {
                    cacheText.setText(size);
                }
            }
        });
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Every listener registered here is the fragment itself, so the switch on view id in
        // onClick is the single place that decides what each row does.
        view.findViewById(R.id.btn_baby_msg).setOnClickListener(this);
        view.findViewById(R.id.btn_alarm_set).setOnClickListener(this);
        view.findViewById(R.id.btn_accounts_info).setOnClickListener(this);
        view.findViewById(R.id.ll_clean_cache).setOnClickListener(this);
        view.findViewById(R.id.btn_help).setOnClickListener(this);
        view.findViewById(R.id.btn_feedback).setOnClickListener(this);
        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_about).setOnClickListener(this);

        view.findViewById(R.id.btn_debug).setOnClickListener(this);
        view.findViewById(R.id.btn_power_saving_mode).setOnClickListener(this);
        // These two use the fields found in initViews instead of a fresh lookup, so a null field
        // here means initViews has not run.
        autoRunButton.setOnClickListener(this);
        whiteListButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_baby_msg:// 宝宝信息
                // ActivityCompat.startActivity with a null options bundle starts the screen with
                // no transition options, the same as a plain start.
                ActivityCompat.startActivity(activity, new Intent(activity, BabyInfoActivity.class), null);
                break;
            case R.id.btn_alarm_set: // 报警设置
                ActivityCompat.startActivity(activity, new Intent(activity, AlarmSetActivity.class), null);
                break;
            case R.id.btn_accounts_info://我的账户
                ActivityCompat.startActivity(activity, new Intent(activity, AccountInfoActivity.class), null);
                break;
            case R.id.btn_help://帮助中心
                // Help and About open the same activity; the extra "code" with value 1 is the only
                // difference, since the About case passes no extra.
                ActivityCompat.startActivity(activity, new Intent(activity, AboutActivity.class)
                        .putExtra("code",1), null);
                break;
            case R.id.ll_clean_cache:// 清除缓存
                // After a clear, the label holds the literal "0KB", so a second tap does nothing
                // until the size is measured again. Any other text, including a measured size,
                // starts a clear.
                if (!"0KB".equals(cacheText.getText().toString().trim())) {
                    refreshCacheSize(false);
                }
                break;
            case R.id.btn_feedback://用户反馈
                ActivityCompat.startActivity(activity, new Intent(activity, FeedbackActivity.class), null);
                break;
            case R.id.btn_about ://关于
                ActivityCompat.startActivity(activity, new Intent(activity, AboutActivity.class), null);
                break;
            case R.id.btn_debug ://调试
                // Taps that ClickThrottle reports as too fast are dropped, so a burst of taps does
                // not stop and restart Bluetooth several times over.
                if (!ClickThrottle.isFastClick()) {
                    restartBluetooth();
                }
                break;

            case R.id.btn_auto_run:
                com.xdandroid.hellodaemon.IntentWrapper.autoStartMatters(activity, "为了温度检测的持续运行");
                break;
            case R.id.btn_white_list_matters:
                com.xdandroid.hellodaemon.IntentWrapper.whiteListMatters(activity, "为了温度检测的持续运行");
                break;
            case R.id.btn_power_saving_mode:  //省电模式
                // Goes through the activity's own static start helper instead of building an
                // Intent here.
                PowerSavingModeActivity.start(activity);
                break;
            case R.id.btn_exit : //退出
                logout();
                break;
        }
    }

    /**
     * 停止蓝牙服务并重启蓝牙，然后重新连接已绑定的设备
     */
    private void restartBluetooth() {
        // Order matters: the BLE service is stopped before the adapter is disabled. After a 2000
        // ms wait, the adapter is enabled, and only then is the service started again for the
        // bound device.
        try {
            Intent bleService = new Intent(activity,BleService.class);
            final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            activity.stopService(bleService);
            bluetoothAdapter.disable();
            Thread.sleep(2000);
            bluetoothAdapter.enable();
            // The MAC is read with "" as the default, so a missing or empty value means no bound
            // device, and Bluetooth is restarted without the service.
            String mac = (String) SharedPrefsUtils.get(activity, "bind_hibaby_mac_key", "");
            if (mac != null && mac.length()>0){
                BleService.start(activity,mac);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes all local state before leaving. Both preference stores are cleared, every cached
     * device row is deleted, and the websocket and trace service are stopped. Only then is the
     * account screen opened and the hosting activity finished.
     */
    private void logout() {
        //退出的时候 把所有的数据都清空
        SharedPrefsUtils.clearAll(activity);
        ResourceUtils.getPrefs(activity).clear().apply();
        // LitePal's deleteAll with no conditions removes every SaveCacheDeviceInfo row, not just
        // the current user's.
        DataSupport.deleteAll(SaveCacheDeviceInfo.class);
        //退出的时候 关闭websocket
        WebSocketManager.getInstance().close();
        TraceServiceImpl.stopTrace();
        // The account screen is started before the current activity is finished through
        // ActivityStack, so a screen is already on its way when this one closes.
        startActivity(new Intent(activity, AccountActivity.class));
        ActivityStack.getInstance().finishActivity(activity);
    }


}
