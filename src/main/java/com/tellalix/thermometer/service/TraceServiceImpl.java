/*
 * Every 3 seconds, checks that BleService is running for the device MAC stored in shared
 * preferences, and starts it when it is not. The work-service base class drives the callbacks
 * startWork, stopWork, isWorkRunning and shouldStopService. The static shouldStop flag and
 * workSubscription are shared between those callbacks and stopTrace, which other code can call to
 * end the job. Nothing here sets shouldStop back to false, so once stopTrace runs,
 * shouldStopService answers true for the rest of the process.
 */
package com.tellalix.thermometer.service;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.util.ResourceUtils;
import com.xdandroid.hellodaemon.AbsWorkService;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TraceServiceImpl extends AbsWorkService {
    //是否 任务完成, 不再需要服务运行
    public static boolean shouldStop = false;
    /**
     * Handle to the 3-second timer. It is null before the first startWork, and isWorkRunning
     * treats an unsubscribed handle as stopped.
     */
    public static Subscription workSubscription;

    /**
     * 停止采集任务, 并停止蓝牙服务与扫描
     */
    public static void stopTrace() {

        // Set before tearing anything down, so that from now on shouldStopService reports true to
        // the base class.
        shouldStop = true;
        if (workSubscription != null) {
            // Unsubscribing also fires the doOnUnsubscribe hook set up in startWork, so
            // cancelJobAlarmSub runs once there and once more on the next line.
            workSubscription.unsubscribe();
        }
        AbsWorkService.cancelJobAlarmSub();
        BleService.stop();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return shouldStop;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        // Each call replaces workSubscription with a new timer. Ticks carry a count starting at 0,
        // and the first tick arrives after 3 seconds, not at once.
        workSubscription = Observable.interval(3, TimeUnit.SECONDS)//间隔3秒进行一次任务
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        LogUtils.error(TraceServiceImpl.class.getName(), "===startWork==  保存数据到磁盘。");
                        AbsWorkService.cancelJobAlarmSub();
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long count) {
                        LogUtils.error(TraceServiceImpl.class.getName(), "startWork  每 3 秒采集一次数据... count = " + count);
                        // The empty default means no device is bound; the tick then does nothing.
                        String mac = (String) SharedPrefsUtils.get(ResourceUtils.getContext(), "bind_hibaby_mac_key", "");
                        // Checked against the system's list of running services, so a tick does
                        // not start BleService again while it is already up.
                        if (!isServiceRunning(BleService.class.getName())) {
                            if (!TextUtils.isEmpty(mac)) {
                                LogUtils.error(TraceServiceImpl.class.getName(), "采集一次数据... mac = " + mac);
                                BleService.start(TraceServiceImpl.this, mac);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopTrace();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return workSubscription != null && !workSubscription.isUnsubscribed();
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        LogUtils.error(TraceServiceImpl.class.getName(), "===onServiceKilled==保存数据到磁盘。");
    }

    /**
     * Scans the running services for an exact class-name match. If the system refuses the query
     * with SecurityException, the result is false, so the caller will try to start BleService.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        try {
            ActivityManager am = (ActivityManager) ResourceUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                    isRunning = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return isRunning;
    }
}
