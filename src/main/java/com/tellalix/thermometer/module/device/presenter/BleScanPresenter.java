/*
 * Drives one round of BLE device discovery for the device screen. startScan checks for BLE
 * hardware and runtime permissions, then the permission callback checks the adapter and, on
 * Android M and later, location services before calling setScanning(true). A scan registers this
 * presenter as the provider's ScanListener, starts BleService and posts stopScanTask, so it ends
 * on its own after SCAN_DURATION unless stopScan ends it first. Results arrive through
 * onDeviceScanned and addDevice, which drops nameless devices and uses scannedAddresses to pass
 * each address to the activity once per round.
 */
package com.tellalix.thermometer.module.device.presenter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.db.BlePresenterContentProvider;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.module.device.activity.MyDeviceActivity;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.util.LocationUtils;
import com.tellalix.thermometer.util.PermissionDialog;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.RxUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 设备扫描功能实现
 */
public class BleScanPresenter implements BlePresenterContentProvider.ScanListener {


    /**
     * Length of one scan in milliseconds: 12 * 1000 = 12000, so stopScanTask runs 12 seconds after
     * the scan starts.
     */
    private static final long SCAN_DURATION = 12 * 1000;

    /**
     * Set to true in the permission callback once every check passes; requestScanPermissions
     * returns whatever it holds at that point.
     */
    private boolean scanning = false;
    private MyDeviceActivity activity;
    private final BleScanPresenter.ScanHandler handler;
    /**
     * Posted with SCAN_DURATION in setScanning(true) and removed in setScanning(false), so a
     * manual stop does not leave a second finishScan pending.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            finishScan();
        }
    };


    /**
     * The handler is created here, and the no-argument Handler constructor binds it to this
     * thread's Looper, so stopScanTask runs on the constructing thread.
     */
    public BleScanPresenter(MyDeviceActivity activity) {
        this.activity = activity;
        handler = new BleScanPresenter.ScanHandler(activity);
    }

    /**
     * Shared end of every scan, reached from the timeout or from stopScan: re-enables the top
     * button, unregisters this presenter so late results no longer reach addDevice, and stops the
     * service scan.
     */
    private void finishScan() {
        activity.setTopButtonEnabled(true);
        BlePresenterContentProvider.setScanListener(null);
        BleService.stopScan(activity);
    }



    /**
     * The scan is started from inside the permission callback, not from here; the returned flag
     * only reflects scanning at the moment requestPermissions returns.
     */
    public void startScan() {
        if (requestScanPermissions()) {
        }
    }

    /**
     * 设备停止扫描
     */
    public void stopScan() {
        setScanning(false);
    }

    public void setScanning(boolean flag) {
        if (flag) {
            activity.setTopButtonEnabled(false);
            activity.clearDevices();
            // The listener is registered before BleService.startScan so that results from the new
            // scan are routed to onDeviceScanned.
            BlePresenterContentProvider.setScanListener(this);
            BleService.startScan(activity);
            // Example: a scan started at time t runs finishScan at t + 12000 ms, unless stopScan
            // removes this task earlier.
            handler.postDelayed(stopScanTask, SCAN_DURATION);
        } else {
            // Removing the pending task first keeps finishScan from running a second time when the
            // 12-second timer expires.
            handler.removeCallbacks(stopScanTask);
            finishScan();
        }
    }

    /**
     * Holds the activity only weakly; this class uses it just for postDelayed and removeCallbacks.
     */
    private static class ScanHandler extends Handler {
        private WeakReference<MyDeviceActivity> activityRef;

        public ScanHandler(MyDeviceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyDeviceActivity activity = activityRef.get();
            if (activity != null) {

            }
        }
    }

    /**
     * 蓝牙连接权限
     *
     * @return 是否已开始扫描
     */
    private boolean requestScanPermissions() {
        boolean hasPermission = false;
        if (!activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The callback receives a single Boolean for the whole set; false shows a toast and
            // stops there.
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ResourceUtils.requestPermissions(activity, permissions, new Action1<Boolean>() {
                @Override
                public void call(Boolean hasPermission) {

                    if (!hasPermission) {
                        Toast.makeText(activity, "打开定位权限才能使用扫描功能", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A null adapter means no Bluetooth radio, and a disabled adapter ends the
                    // flow with a snackbar; in both cases scanning keeps its previous value and no
                    // scan starts.
                    final BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter adapter = manager.getAdapter();
                    if (adapter == null) {
                        Toast.makeText(activity, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!adapter.isEnabled()) {
                        SnackbarUtils.show(activity, "蓝牙尚未可用，请确认蓝牙是否已经打开。");
                        return;
                    }
                    scanning = true;
                    activity.setState(2);
                    // Clearing the addresses lets devices found in a previous round be listed
                    // again in this one.
                    if (scannedAddresses != null)
                        scannedAddresses.clear();
                    // From Android M on, the location-services check sits between the permission
                    // grant and the scan; earlier versions scan directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkLocationService();
                    } else {
                        setScanning(true);
                    }

                }
            });
            // Read right after requestPermissions returns, so it is true only if the callback has
            // already run and passed every check, or an earlier round set it.
            hasPermission = scanning;
        }

        return hasPermission;
    }

    /**
     * Addresses already passed to the activity in the current round; created lazily in
     * handleDevice and cleared when a new round begins.
     */
    private List<String> scannedAddresses;

    private void addDevice(final DeviceInfo info) {
        // Nulls and devices with an empty DeviceName are filtered out before the scheduler
        // transformer, so only named devices reach handleDevice.
        Observable.just(info)
                .filter(new Func1<DeviceInfo, Boolean>() {
                    @Override
                    public Boolean call(DeviceInfo deviceInfo) {
                        if (deviceInfo == null)
                            return false;
                        if (TextUtils.isEmpty(deviceInfo.DeviceName)) {
                            return false;
                        }
                        return true;
                    }
                })
                .compose(RxUtils.schedulerTransformer())
                .subscribe(new SimpleSubscriber<DeviceInfo>() {
                    @Override
                    public void onNext(DeviceInfo info) {
                        handleDevice(info);
                    }

                    public void handleDevice(DeviceInfo d) {
                        if (scannedAddresses == null)
                            scannedAddresses = new ArrayList<>();
                        // Deduplicates by DeviceAddress: when two reports carry the same address,
                        // only the first is recorded and added to the activity.
                        if (!scannedAddresses.contains(d.DeviceAddress)) {
                            scannedAddresses.add(d.DeviceAddress);
                            activity.addDevice(d);
                        }
                    }

                });
    }


    /**
     * Called through the provider while this presenter is the registered listener, that is,
     * between setScanning(true) and finishScan.
     */
    @Override
    public void onDeviceScanned(DeviceInfo data) {
        addDevice(data);
    }

    /**
     * 检查定位服务是否开启
     */
    private void checkLocationService() {
        // 判断定位服务是否开启，如果没有则提示用户开启
        if (!LocationUtils.isLocationEnabled(activity)) {
            // Location is off: the first button leaves the screen through onBackPressed, and the
            // second opens the location settings.
            PermissionDialog.showPermissionDialog(activity,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The scan starts right after the settings screen is launched, without
                            // waiting for the result of request code 1.
                            activity.startActivityForResult(intent, 1); // 设置完成后返回到原来的界面
                            setScanning(true);
                            dialog.dismiss();
                        }
                    });

        } else {
            // 搜索设备
            setScanning(true);
        }
    }
}
