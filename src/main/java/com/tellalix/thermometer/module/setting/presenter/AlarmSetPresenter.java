/*
 * Saves and loads alarm settings for the alarm screen. The constructor keeps the activity both as
 * a context and as the view interface, and registers itself with it. saveAlarmSet uploads the
 * settings and, only after the server replies, writes them to AppCache and notifies the view.
 * loadAlarmSet reads straight from AppCache without a request. execute nulls both references,
 * which the other methods dereference.
 */
package com.tellalix.thermometer.module.setting.presenter;

import android.text.TextUtils;

import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.module.setting.activity.AlarmSetActivity;
import com.tellalix.thermometer.module.setting.contract.AlarmSetContract;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 报警设置
 */
public class AlarmSetPresenter implements AlarmSetContract.View2 {
    private AlarmSetActivity activity;
    private AlarmSetContract.Presenter view;

    public AlarmSetPresenter(AlarmSetActivity activity) {
        this.activity = activity;
        this.view = activity;
        this.view.setPresenter(this);
    }

    @Override
    public void saveAlarmSet(final AlarmSetInfoBean info) {
        // Without a bid nothing is sent and the view gets no callback, so the screen sees no
        // response at all.
        if (!TextUtils.isEmpty(ResourceUtils.getBid())) {
            Map<String, Object> map = new HashMap<>();
            map.put("bid", ResourceUtils.getBid());
            // open, shake and repetition are always sent. Note that the vibration flag travels
            // under the key "shake".
            map.put("open", info.getOpen());
            map.put("shake", info.getVibration());
            // The four string fields are added only when non-empty. For example, an empty
            // alarmRing with intervalTime "5" sends intervalTime but no alarmRing key.
            if (!TextUtils.isEmpty(info.getAlarmRange())) {
                map.put("alarmRange", info.getAlarmRange());
            }
            if (!TextUtils.isEmpty(info.getAlarmRing())) {
                map.put("alarmRing", info.getAlarmRing());
            }

            if (!TextUtils.isEmpty(info.getContinueTime())) {
                map.put("continueTime", info.getContinueTime());
            }

            map.put("repetition", info.getRepetition());

            if (!TextUtils.isEmpty(info.getIntervalTime())) {
                map.put("intervalTime", info.getIntervalTime());
            }

            ResultListener<String> listener = new ResultListener<String>() {
                @Override
                public void onResult(String s) {
                    // The cache is written only on success, so after a failed upload loadAlarmSet
                    // still returns the previous settings.
                    AppCache.saveAlarmSetInfo(activity, info);
                    view.onSaveSuccess();
                }
            };
            LoadingSubscriber<String> subscriber = new LoadingSubscriber<>(listener, activity);
            // The activity's lifecycle binding is passed along with the map, tying the request to
            // that activity.
            ApiRequests.uploadUserAlarm(map, activity.bindToLifecycle(), subscriber);
        }
    }

    @Override
    public void loadAlarmSet() {
        view.onInfoLoaded(AppCache.getAlarmSetInfo(activity));
    }

    @Override
    public void execute() {
        this.view = null;
        this.activity = null;
    }
}
