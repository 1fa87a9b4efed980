/*
 * Manages binding one Bluetooth thermometer, with an int state picking the layout: 0 search, 1
 * bound, 2 list of found devices. initData reads a saved MAC address from shared preferences and,
 * if one exists, starts in the bound state and asks the BleService content provider for the
 * device's details. The top button scans in states 0 and 2 and unbinds in state 1, while the
 * bottom button acts only in state 2. Picking a listed device stops the scan, saves its address,
 * starts BleService on it and passes it to the bind presenter; an unbind result clears the address
 * and returns to search. Back, toolbar navigation and the bottom button all send a local
 * "update_device_action" broadcast before finishing.
 */
package com.tellalix.thermometer.module.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalix.comm_library.recyclerview.common.DividerDecoration;
import com.tellalix.comm_library.recyclerview.common.LayoutManagerFactory;
import com.tellalix.comm_library.recyclerview.listener.OnItemClickListener;
import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.db.BleServiceContentProvider;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.module.device.DeviceContract;
import com.tellalix.thermometer.module.device.adapter.DeviceListAdapter;
import com.tellalix.thermometer.module.device.presenter.BleScanPresenter;
import com.tellalix.thermometer.module.device.presenter.DeviceBindPresenter;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.GuideDialogs;
import com.tellalix.thermometer.util.LocationUtils;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.RoundProgressBar;
import com.tellalix.thermometer.widget.guide_view.GuideConfirmListener;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener, DeviceContract.DevicePresenter {

    /**
     * 0 shows the search layout, 1 the bound layout and 2 the scan result list; apart from
     * initData it is changed through setState, which also redraws the screen.
     */
    private int state = 0;
    private TextView topButton;
    private TextView bottomButton;
    private ViewStub listStub;
    private RecyclerView deviceList;
    private DeviceListAdapter adapter;
    private BleScanPresenter scanner;
    /**
     * Used to bind a picked device, to unbind in state 1 and in onDestroy.
     */
    private DeviceContract.DeviceView bindHelper;
    private ProgressBar syncingProgress;
    private boolean initializing = true;

    private RelativeLayout boundSearchLayout;
    private RelativeLayout batteryLayout;

    private ImageView boundImage;

    private TextView searchTitleText;
    private TextView searchHintText;

    private RoundProgressBar batteryProgress;
    private TextView deviceInfoText;

    private AlertDialog batteryGuideDialog;
    private AlertDialog searchGuideDialog;

    /**
     * Comes from the "first" intent extra; it decides whether the guide dialogs appear and is
     * passed on in the closing broadcast.
     */
    private boolean firstLaunch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device;
    }

    @Override
    public void onContentReady() {
        setToolbarTitle(ResourceUtils.getString(R.string.string_binding_equipment));
        syncingProgress = (ProgressBar) findViewById(R.id.pb_syncing);
        listStub = (ViewStub) findViewById(R.id.view_stub);
        topButton = (TextView) findViewById(R.id.btn_top);
        bottomButton = (TextView) findViewById(R.id.btn_bottom);
        boundSearchLayout = (RelativeLayout) findViewById(R.id.rl_bound_search);
        boundImage = (ImageView) findViewById(R.id.img_bound);
        searchTitleText = (TextView) findViewById(R.id.tv_1);
        searchHintText = (TextView) findViewById(R.id.tv_2);
        batteryLayout = (RelativeLayout) findViewById(R.id.rl_battery_level);
        batteryProgress = (RoundProgressBar) findViewById(R.id.pb_battery_level);
        deviceInfoText = (TextView) findViewById(R.id.tv_device_info);
    }

    @Override
    public void initData() {
        firstLaunch = getIntent().getBooleanExtra("first", false);
        // The empty-string default means nothing is bound, and the check below then leaves state
        // at 0.
        String bindMac = (String) SharedPrefsUtils.get(this, "bind_hibaby_mac_key", "");
        if (bindMac != null && bindMac.length() > 0) {
            state = 1;
            DeviceInfo deviceInfo = null;
            try {
                // Any exception here, including a null bundle, is caught and leaves deviceInfo
                // null, which showDeviceInfo shows as "--" placeholders.
                Bundle bundle = getContentResolver().call(BleServiceContentProvider.CONTENT_URI, "", "", null);
                deviceInfo = (DeviceInfo) bundle.getSerializable("CALL_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            showDeviceInfo(deviceInfo);
        }
        refreshView();
        // Cleared after the first refresh so the search guide in showSearchState shows only on the
        // initial layout, not on later returns to state 0.
        initializing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bindHelper.execute();
    }

    /**
     * 根据状态刷新界面
     */
    private void refreshView() {
        switch (state) {
            case 0:
                showSearchState();
                break;
            case 1:
                showBoundState();
                break;
            case 2:
                showDeviceList();
                break;
        }
    }

    @Override
    protected void preInit() {
        // The presenter hands itself back through setPresenter, which is how bindHelper gets set.
        new DeviceBindPresenter(this);
    }

    @Override
    public void onCreateFinished() {
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }


    private void showDeviceList() {
        // The list is inflated and set up only on its first display; after that, later visits to
        // state 2 only change visibility and texts.
        if (listStub != null) {
            if (deviceList == null) {
                deviceList = (RecyclerView) listStub.inflate().findViewById(R.id.lv_device_list);
                setupDeviceList();
            }
            boundSearchLayout.setVisibility(View.GONE);
            batteryLayout.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.VISIBLE);
            topButton.setText(ResourceUtils.getString(R.string.string_search_again));
            bottomButton.setText(ResourceUtils.getString(R.string.string_no_binding));
            topButton.setBackgroundResource(R.drawable.device_bound_btn_bg);
            setToolbarTitle(ResourceUtils.getString(R.string.string_seek_device));
        }
    }

    private void setupDeviceList() {
        if (deviceList != null) {
            deviceList.setLayoutManager(LayoutManagerFactory.getInstance().create(this));
            DividerDecoration divider = new DividerDecoration(this);
            divider.setDrawable(this, R.drawable.shape_divider_line);
            // The divider is also drawn after the last row, so the list ends with a line.
            divider.setShowLastDivider(true);
            deviceList.addItemDecoration(divider);
            adapter = new DeviceListAdapter(this);
            deviceList.setAdapter(adapter);
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    scanner.stopScan();
                    DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(pos);
                    // State goes to 1 before the details are filled in, so the bound layout with
                    // the battery ring is already visible when the animation starts.
                    setState(1);
                    // Saving the address lets the next initData open straight into the bound
                    // state.
                    SharedPrefsUtils.put(MyDeviceActivity.this, "bind_hibaby_mac_key", deviceInfo.DeviceAddress);
                    BleService.start(MyDeviceActivity.this, deviceInfo.DeviceAddress);
                    showDeviceInfo(deviceInfo);
                    if (deviceInfo != null)
                        bindHelper.bindDevice(deviceInfo);

                }
            });
        }
    }

    /**
     * Fills the info string with series number and hardware version; with no device it puts "--"
     * in both slots and hides the ring's percentage text.
     */
    private void showDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            deviceInfoText.setText(String.format(ResourceUtils.getString(R.string.string_device_info),
                    deviceInfo.seriesNumber, deviceInfo.hardVersion));
            animateBattery(deviceInfo.battery);
        } else {
            deviceInfoText.setText(String.format(ResourceUtils.getString(R.string.string_device_info), "--", "--"));
            batteryProgress.setTextIsDisplayable(false);
        }
    }


    /**
     * 进度条做动画
     */
    private void animateBattery(final int battery) {
        // A background thread steps the ring from 0 up to the battery value with 10 ms pauses, so
        // a battery of 80 gives 81 updates over about 0.8 s; a negative value gives no steps.
        batteryProgress.setTextIsDisplayable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= battery; i++) {
                    updateBatteryProgress(i);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    private void updateBatteryProgress(final int progress) {
        // Each step is posted to the main thread because the ring is a view and views are changed
        // only from that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                batteryProgress.setProgress(progress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top:
                onTopButtonClick();
                break;
            case R.id.btn_bottom:
                onBottomButtonClick();
                break;
        }
    }

    /**
     * States 0 and 2 share one lazily created scanner, while state 1 asks the bind presenter to
     * unbind and waits for onBindStateChanged to report the outcome.
     */
    private void onTopButtonClick() {
        switch (state) {
            case 0:
                if (scanner == null) {
                    scanner = new BleScanPresenter(this);
                }
                scanner.startScan();
                break;
            case 1:
                bindHelper.unbindDevice();
                break;
            case 2:
                if (scanner == null) {
                    scanner = new BleScanPresenter(this);
                }
                scanner.startScan();
                break;
        }
    }


    private void onBottomButtonClick() {
        // Only state 2 reacts, since showSearchState and showBoundState make this button
        // invisible.
        switch (state) {
            case 2:
                scanner.stopScan();
                finishWithResult();
                break;
        }
    }

    @Override
    public void onFailure(String reason) {

    }

    public void showSearchState() {
        bottomButton.setVisibility(View.INVISIBLE);
        if (deviceList != null)
            deviceList.setVisibility(View.GONE);
        boundSearchLayout.setVisibility(View.VISIBLE);
        batteryLayout.setVisibility(View.GONE);
        topButton.setText(ResourceUtils.getString(R.string.string_search_start));
        bottomButton.setText(ResourceUtils.getString(R.string.string_referral));
        topButton.setBackgroundResource(R.drawable.device_bound_btn_bg);
        setToolbarTitle(ResourceUtils.getString(R.string.string_binding_equipment));
        // Shown only on a first launch during the initial refresh; confirming taps the top button
        // for the user, which starts a scan in state 0, and then closes the dialog.
        if (firstLaunch && initializing) {
            searchGuideDialog = GuideDialogs.showBindingGuide2(this, topButton, new GuideConfirmListener() {
                @Override
                public void onConfirm() {
                    topButton.performClick();
                    searchGuideDialog.dismiss();
                }
            });
        }
    }

    private void showBoundState() {
        if (deviceList != null)
            deviceList.setVisibility(View.GONE);
        boundSearchLayout.setVisibility(View.GONE);
        batteryLayout.setVisibility(View.VISIBLE);
        bottomButton.setVisibility(View.INVISIBLE);
        topButton.setText(ResourceUtils.getString(R.string.string_unbound));
        topButton.setBackgroundResource(R.drawable.device_unbound);
        setToolbarTitle(ResourceUtils.getString(R.string.string_my_device));
        // Unlike the search guide, this one is not limited to the initial refresh, so it appears
        // each time the bound layout is drawn on a first launch.
        if (firstLaunch) {
            batteryGuideDialog = GuideDialogs.showUserGuide(this, batteryProgress, 1, new GuideConfirmListener() {
                @Override
                public void onConfirm() {
                    batteryGuideDialog.dismiss();
                }
            });
        }
    }

    public void addDevice(DeviceInfo deviceInfo) {
        // Null devices are skipped, and nothing is added until the list has been inflated and its
        // adapter created; each add redraws the whole list.
        if (deviceInfo != null) {
            if (adapter != null) {
                adapter.addItem(deviceInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setState(int state) {
        this.state = state;
        refreshView();
    }

    public void setTopButtonEnabled(boolean enabled) {
        // Disabling swaps in the disabled background first; enabling always restores the
        // bound-button background.
        if (!enabled) {
            topButton.setBackgroundResource(R.drawable.widget_disable);
            topButton.setEnabled(false);
        } else {
            topButton.setEnabled(true);
            topButton.setBackgroundResource(R.drawable.device_bound_btn_bg);
        }
    }

    public void clearDevices() {
        // Items are cleared only when the adapter exists and holds at least one.
        if (adapter != null) {
            if (adapter.getData().size() > 0)
                adapter.clearItems();
        }

    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent("update_device_action");
        // The "first" extra is added only when true, so receivers find it missing otherwise.
        if (firstLaunch)
            intent.putExtra("first", firstLaunch);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        ActivityStack.getInstance().finishActivity(this);
    }


    @Override
    protected void onNavigationClick(View view) {
        finishWithResult();
    }

    @Override
    public void onBindStateChanged(int type) {
        switch (type) {
            case 0:
                break;
            // Type 1 resets the setup: it stops the service's scan, restarts the service with an
            // empty address, clears the saved MAC and redraws the search layout; type 0 does
            // nothing.
            case 1:
                BleService.stopScan(this);
                BleService.start(this, "");
                SharedPrefsUtils.put(this, "bind_hibaby_mac_key", "");
                setState(0);
                break;
        }
    }

    @Override
    public void setPresenter(DeviceContract.DeviceView helper) {
        bindHelper = helper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here; other results go only to the base class.
        switch (requestCode) {
            case 1:
                if (LocationUtils.isLocationEnabled(this)) {
                    //打开了定位服务就开始扫描蓝牙
                    scanner.setScanning(true);
                } else {
                    scanner.stopScan();
                }
                break;
        }
    }
}
