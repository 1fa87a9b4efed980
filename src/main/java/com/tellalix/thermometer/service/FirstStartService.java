/*
 * Refreshes cached account data on start, then stops itself. With a uid and network it first
 * fetches the account's bound device and stores the chosen MAC under the key BleService reads on a
 * sticky restart. It then fetches and merges the alarm settings and sends any pending bind or
 * unbind recorded in preferences. Each step runs in the callback of the one before, and every
 * branch that ends the chain calls stopSelf. Subscribers are kept so onDestroy can cancel requests
 * still in flight.
 */
package com.tellalix.thermometer.service;

import rx.Subscription;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.UserDeviceInfoBean;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 清除本地缓存记录
 * 启动服务刷新公共参数
 * 比如 闹铃参数 绑定账户设备等
 */
public class FirstStartService extends Service {

    public static void start(Context context) {
        Intent intent = new Intent(context, FirstStartService.class);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        syncBindState();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every request's subscriber is added here so onDestroy can unsubscribe it. Entries are not
     * removed before then.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    private void syncBindState() {
        String uid = ResourceUtils.getUid();
        if (TextUtils.isEmpty(uid)) {
            stopSelfService();
        } else {
            if (!ResourceUtils.isNetworkAvailable(this)) {
                stopSelfService();
            } else {//联网 网络请求 更新缓存账户绑定设备数据
                SimpleSubscriber subscriber = new SimpleSubscriber<UserDeviceInfoBean>() {
                    @Override
                    public void onNext(UserDeviceInfoBean deviceInfoBean) {
                        handleBindResult(deviceInfoBean);
                    }

                    /**
                     * 联网获取： 1.没有绑定过 2.虽然绑定过但 本地已经 定入了新的绑定MAC
                     * 本地情况： 1.有本地绑定MAC
                     *
                     * 综合将UserDeviceInfoBean 给内存同步
                     */
                    public void handleBindResult(UserDeviceInfoBean deviceInfoBean) {
                        String macAddress = "";
                        // A pending unbind (state 2) stores an empty MAC. Otherwise the server's
                        // MAC wins, and the locally cached device is the fallback.
                        int state = loadDeviceState();
                        if (state != 2) {
                            if (deviceInfoBean != null && !TextUtils.isEmpty(deviceInfoBean.getDeviceMac())) {
                                macAddress = deviceInfoBean.getDeviceMac();
                            }
                            //网络未获取到MAC时使用本地缓存设备
                            if (TextUtils.isEmpty(macAddress)) {
                                DeviceInfo info = AppCache.getTempDeviceInfo(FirstStartService.this);
                                if (info != null && !TextUtils.isEmpty(info.DeviceAddress)) {
                                    macAddress = info.DeviceAddress;
                                }
                            }
                        }
                        // BleService reads this key when the system restarts it without an intent.
                        SharedPrefsUtils.put(FirstStartService.this, "bind_hibaby_mac_key", macAddress);
                        fetchAlarmSettings(ResourceUtils.getBid());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed device fetch leaves the stored MAC unchanged but still moves on
                        // to the alarm settings.
                        super.onError(e);
                        fetchAlarmSettings(ResourceUtils.getBid());
                    }
                };
                subscriptions.add(subscriber);
                ApiRequests.getDeviceInfo(ResourceUtils.getUid(), subscriber);
            }
        }
    }

    private void uploadLocalDevice() {
        // The pending state is 0 none, 1 bind, 2 unbind. For state 0, there is nothing to send.
        final int state = loadDeviceState();
        if (state == 2) { // unbind
            unbindDevice();
        } else if (state == 1) { // bind
            final DeviceInfo info = AppCache.getTempDeviceInfo(this);
            if (info == null) {
                // Without a cached device the bind stays pending as state 1 for a later start.
                stopSelfService();
            } else {
                SimpleSubscriber subscriber = new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        handleUploadResult(s);
                    }

                    public void handleUploadResult(String result) {
                        // On success, the pending flag and the cached device are cleared so the
                        // bind is not sent again.
                        saveDeviceState(0);
                        AppCache.saveTempDeviceInfo(FirstStartService.this, null);

                        stopSelfService();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed bind keeps state 1 and the cached device, so it is retried on
                        // the next start.
                        stopSelfService();
                    }
                };
                Map<String, Object> params = new HashMap<>();
                params.put("uid", ResourceUtils.getUid());
                params.put("bid", ResourceUtils.getBid());
                params.put("battery", info.battery);
                // Empty strings stand in for missing fields, so every key is sent.
                params.put("device_imei", TextUtils.isEmpty(info.seriesNumber) ? "" : info.seriesNumber);
                params.put("device_mac", TextUtils.isEmpty(info.DeviceAddress) ? "" : info.DeviceAddress);
                params.put("hardware_version", TextUtils.isEmpty(info.hardVersion) ? "" : info.hardVersion);

                subscriptions.add(subscriber);
                ApiRequests.bindDevice(params, null, subscriber);
            }
        } else {
            stopSelfService();
        }
    }

    private void unbindDevice() {
        SimpleSubscriber subscriber = new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                handleUnbindResult(s);
            }

            // A failed unbind leaves state 2, so it is tried again on the next start.
            public void handleUnbindResult(String result) {
                saveDeviceState(0);

                stopSelfService();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                stopSelfService();
            }
        };
        Map<String, Object> params = new HashMap<>();
        // The unbind request carries only the uid.
        params.put("uid", ResourceUtils.getUid());
        subscriptions.add(subscriber);

        ApiRequests.deleteDevice(params, null, subscriber);
    }

    //标记位 判断是否有 上传本地bid,或是解绑 网络操作
    //0为无操作
    //1为绑定
    //2为解绑
    private void saveDeviceState(int state) {
        SharedPrefsUtils.put(this, "save_device_state_key", state);
    }

    private int loadDeviceState() {
        // Returns 0 when nothing is stored. The cast expects the Integer that saveDeviceState
        // writes.
        return (int) SharedPrefsUtils.get(this, "save_device_state_key", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除网络订阅记录
        if (subscriptions != null && subscriptions.size() > 0) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            subscriptions.clear();
        }
    }

    private void stopSelfService() {
        stopSelf();
    }

    private void fetchAlarmSettings(String bid) {
        // With no bid there are no alarm settings to fetch, so the pending bind or unbind runs at
        // once.
        if (!TextUtils.isEmpty(bid)) {
            SimpleSubscriber subscriber = new SimpleSubscriber<AlarmSetInfoBean>() {
                @Override
                public void onNext(AlarmSetInfoBean result) {
                    handleAlarmResult(result);
                }

                public void handleAlarmResult(AlarmSetInfoBean result) {
                    if (result != null) {
                        AlarmSetInfoBean cache = AppCache.getAlarmSetInfo(FirstStartService.this);
                        if (cache == null) {
                            cache = result;
                        } else {//缓存旧数据刷新
                            // Only the seven listed fields are overwritten. Other cached fields,
                            // such as the delay settings BleService reads, keep their local
                            // values.
                            cache.setAlarmRing(result.getAlarmRing())
                                    .setContinueTime(result.getContinueTime())
                                    .setOpen(result.getOpen())
                                    .setVibration(result.getVibration())
                                    .setIntervalTime(result.getIntervalTime())
                                    .setRepetition("" + result.getRepetition())
                                    .setAlarmRange(result.getAlarmRange());
                        }
                        AppCache.saveAlarmSetInfo(FirstStartService.this, cache);
                    }

                    // The pending upload runs whether or not settings came back.
                    uploadLocalDevice();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    uploadLocalDevice();
                }
            };
            subscriptions.add(subscriber);
            ApiRequests.getUserAlarm(bid, null, subscriber);
        } else {
            uploadLocalDevice();
        }
    }
}
