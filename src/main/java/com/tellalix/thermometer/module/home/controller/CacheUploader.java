/*
 * Uploads temperature readings cached in the local LitePal table SaveCacheDeviceInfo and then
 * removes them. The read observable emits the whole table once, and the filter drops an empty
 * result so no request is made. Each emitted list is remembered in uploaded before being sent with
 * the user's uid, and the upload subscriber deletes those remembered rows when the request
 * completes. Nothing is read or sent when the uid is empty.
 */
package com.tellalix.thermometer.module.home.controller;

import android.text.TextUtils;

import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.entity.other.SaveCacheDeviceInfo;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.functions.Func1;

public class CacheUploader {

    /**
     * 上传缓存的检测测量数据
     *
     * @param activity
     */
    public void uploadCachedDevices(final HomeActivity activity) {
        // Shared by both subscribers: it is filled just before the request so that the completion
        // handler knows exactly which rows were sent.
        final List<SaveCacheDeviceInfo> uploaded = new ArrayList<>();

        SimpleSubscriber subscriber = new SimpleSubscriber() {
            @Override
            public void onNext(Object result) {

                handleResult((String) result);

            }

            /**
             * 处理
             * @param result
             */
            public void handleResult(String result) {

            }

            // Under RxJava's contract onCompleted never follows onError, so a failed upload leaves
            // the cached rows in place for a later attempt.
            @Override
            public void onCompleted() {
                // The uploaded rows are deleted only after the upload completes, so a row cached
                // meanwhile waits for the next upload; the remaining count is logged.
                super.onCompleted();

                for (SaveCacheDeviceInfo info : uploaded) {
                    info.delete();
                }

                List<SaveCacheDeviceInfo> infos = DataSupport.findAll(SaveCacheDeviceInfo.class);
                LogUtils.error("okh", "数据库剩余条数: " + infos.size());
            }
        };
        final String uid = ResourceUtils.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        loadCachedDevices()
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {

                        uploadDevices((List<SaveCacheDeviceInfo>) o);

                    }

                    public void uploadDevices(List<SaveCacheDeviceInfo> list) {
                        uploaded.addAll(list);

                        ApiRequests.uploadBabyTemperatures(uid,
                                list,
                                activity.bindToLifecycle(),
                                subscriber);

                    }

                });
    }

    /**
     * 加载数据库中的数据
     *
     * @return
     */
    private Observable<List<SaveCacheDeviceInfo>> loadCachedDevices() {
        // Observable.just evaluates its argument at once, so the table is read when this method is
        // called, not when the observable is subscribed.
        return Observable.just(DataSupport.findAll(SaveCacheDeviceInfo.class))
                .filter(new Func1<List<SaveCacheDeviceInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<SaveCacheDeviceInfo> list) {


                        return isNotEmpty(list);

                    }

                    public Boolean isNotEmpty(List<SaveCacheDeviceInfo> list) {

                        return list != null && list.size() > 0;
                    }
                })
                .compose(RxUtils.<List<SaveCacheDeviceInfo>>schedulerTransformer());
    }
}
