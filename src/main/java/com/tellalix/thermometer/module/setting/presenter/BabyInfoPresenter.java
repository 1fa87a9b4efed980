/*
 * Validates and uploads the baby profile. saveBabyInfo rejects an empty nickname with a snackbar.
 * Otherwise it builds a request map and sends it. On success it caches the same info object in
 * AppCache and tells the view. The constructor registers this presenter with the activity acting
 * as view; execute clears both references.
 */
package com.tellalix.thermometer.module.setting.presenter;

import android.text.TextUtils;

import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.module.setting.activity.BabyInfoActivity;
import com.tellalix.thermometer.module.setting.contract.BabyInfoContract;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 宝宝模块
 */
public class BabyInfoPresenter implements BabyInfoContract.View2 {
    private BabyInfoActivity activity;
    private BabyInfoContract.Presenter view;

    public BabyInfoPresenter(BabyInfoActivity activity) {
        this.activity = activity;
        this.view = activity;
        this.view.setPresenter(this);
    }

    @Override
    public void saveBabyInfo(final UserBabyInfoBean info) {
        // The nickname is the only field checked; an empty one stops here before any request is
        // made.
        if (TextUtils.isEmpty(info.getNickname())) {
            SnackbarUtils.show(activity, ResourceUtils.getString(R.string.string_baby_nickname_empty_hint));
        } else {
            Map<String, Object> map = new HashMap<>();
            // The uid comes from the logged-in state in ResourceUtils, while the bid comes from
            // the info being saved.
            map.put("uid", ResourceUtils.getUid());
            map.put("bid", info.getBid());
            // Gender and birthday are put as they are, even when null, since only stature and
            // weight are optional.
            map.put("gender", info.getGender());
            map.put("birthday", info.getBirthday());

            if (!TextUtils.isEmpty(info.getStature())) {
                map.put("stature", info.getStature());
            }
            if (!TextUtils.isEmpty(info.getWeight())) {
                map.put("weight", info.getWeight());
            }

            // The nickname is sent under the key nick_name.
            map.put("nick_name", info.getNickname());

            ResultListener<String> listener = new ResultListener<String>() {
                @Override
                public void onResult(String s) {
                    // BabyInfoPresenter.this.activity is read when the reply arrives, not when the
                    // request is made. The info object cached is the one passed to saveBabyInfo.
                    AppCache.saveBabyInfo(BabyInfoPresenter.this.activity, info);
                    view.onSaveSucceed();
                }
            };

            LoadingSubscriber<String> subscriber = new LoadingSubscriber<>(listener, this.activity);
            ApiRequests.updateUserBaby(map, this.activity.bindToLifecycle(), subscriber);
        }

    }

    @Override
    public void execute() {
        this.view = null;
        this.activity = null;
    }
}
