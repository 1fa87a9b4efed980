/*
 * Syncs the bound device with the server and records the binding in SharedPreferences. bindDevice
 * stores state 1, then either caches the DeviceInfo through AppCache when offline, or sends it
 * with ApiRequests.bindDevice, caching it on error and storing state 0 on success. unbindDevice
 * clears the cache and the stored MAC, stores state 2 and asks the server to delete the device.
 * Results go back to the activity through onBindStateChanged, and execute drops the activity
 * references.
 */
package com.tellalix.thermometer.module.device.presenter;

import android.text.TextUtils;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.module.device.DeviceContract;
import com.tellalix.thermometer.module.device.activity.MyDeviceActivity;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备连接列表功能实现，负责处理连接后的数据。即在我的设备界面的功能实现
 */
public class DeviceBindPresenter implements DeviceContract.DeviceView {

    /**
     * Holds the activity through the DeviceContract.DevicePresenter interface; the constructor
     * hands this object to it through setPresenter.
     */
    private DeviceContract.DevicePresenter view;
    private MyDeviceActivity activity;

    public DeviceBindPresenter(MyDeviceActivity activity) {
        this.activity = activity;
        view = activity;
        view.setPresenter(this);
    }


    /**
     * Stored states by case: online with success gives 1 then 0; offline gives 1 with the info
     * cached; online with an error gives 1 and the cached info.
     */
    @Override
    public void bindDevice(final DeviceInfo info) {
        // 没有用户标识时不处理
        if (TextUtils.isEmpty(ResourceUtils.getUid()))
            return;
        // State 1 is written before the network step, so it stays stored whenever the server call
        // does not succeed.
        saveDeviceState(1);
        if (!ResourceUtils.isNetworkAvailable(activity)) {
            // 特殊情况，网络不好时，那么缓存设备数据
            saveDevice(info);
        } else {
            SimpleSubscriber<String> sub = new SimpleSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    handleResult(s);
                }

                public void handleResult(String description) {
                    // 与服务器相联成功
                    view.onBindStateChanged(0);
                    saveDeviceState(0);
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    saveDevice(info);
                }
            };

            // Empty text fields are sent as empty strings rather than null; battery is sent as
            // read.
            Map<String, Object> params = new HashMap<>();
            params.put("uid", ResourceUtils.getUid());
            params.put("bid", ResourceUtils.getBid());
            params.put("battery", info.battery);
            params.put("device_imei", TextUtils.isEmpty(info.seriesNumber) ? "" : info.seriesNumber);
            params.put("device_mac", TextUtils.isEmpty(info.DeviceAddress) ? "" : info.DeviceAddress);
            params.put("hardware_version", TextUtils.isEmpty(info.hardVersion) ? "" : info.hardVersion);
            // The request is tied to the activity's lifecycle through bindToLifecycle.
            ApiRequests.bindDevice(params, activity.bindToLifecycle(), sub);
        }
    }

    private void updateState(int state) {
        view.onBindStateChanged(state);
    }

    @Override
    public void unbindDevice() {
        // The local clean-up runs whether or not a uid exists; only the server delete depends on
        // it.
        updateState(1);
        saveDevice(null);
        saveDeviceState(2);
        SharedPrefsUtils.put(activity, "bind_hibaby_mac_key", "");
        if (!TextUtils.isEmpty(ResourceUtils.getUid())) {
            SimpleSubscriber<String> sub = new SimpleSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    handleResult(s);
                }

                // On success the stored state moves from 2 to 0; without onNext it stays at 2.
                public void handleResult(String description) {
                    // 与服务器相联成功
                    saveDeviceState(0);
                }
            };

            Map<String, Object> params = new HashMap<>();
            params.put("uid", ResourceUtils.getUid());
            ApiRequests.deleteDevice(params, activity.bindToLifecycle(), sub);
        }
    }

    private void saveDevice(DeviceInfo info) {
        AppCache.saveTempDeviceInfo(activity, info);
    }

    private void saveDeviceState(int state) {
        SharedPrefsUtils.put(activity, "save_device_state_key", state);
    }

    @Override
    public void execute() {
        // Releases both references to the activity.
        view = null;
        activity = null;
    }

}
