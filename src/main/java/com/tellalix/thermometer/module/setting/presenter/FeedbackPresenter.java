/*
 * Sends user feedback. submitFeedback requires non-empty content. It builds a map with the uid, a
 * fixed type, the content, optional phone and QQ numbers and the app version, then uploads it. On
 * success only the view is notified; nothing is cached. The constructor registers with the
 * activity as view, and execute clears both references.
 */
package com.tellalix.thermometer.module.setting.presenter;

import android.text.TextUtils;

import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.module.setting.activity.FeedbackActivity;
import com.tellalix.thermometer.module.setting.contract.FeedbackContract;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户反馈
 */
public class FeedbackPresenter implements FeedbackContract.View2 {
    private FeedbackActivity activity;
    private FeedbackContract.Presenter view;

    public FeedbackPresenter(FeedbackActivity activity) {
        this.activity = activity;
        this.view = activity;
        this.view.setPresenter(this);
    }

    @Override
    public void submitFeedback(String phone, String qq, String content) {
        // Content is the only required field; empty content shows a snackbar and sends nothing.
        if (TextUtils.isEmpty(content)) {
            SnackbarUtils.show(activity, ResourceUtils.getString(R.string.string_feedback_content_empty_hint));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", ResourceUtils.getUid());
            // Every submission from here carries the same type value 2.
            map.put("type", 2);
            map.put("content", content);
            // Phone and QQ are added only when non-empty. For example, phone "" and qq "12345"
            // produce a map with qq_number but no mobile_number key.
            if (!TextUtils.isEmpty(phone)) {
                map.put("mobile_number", phone);
            }
            if (!TextUtils.isEmpty(qq)) {
                map.put("qq_number", qq);
            }
            // The app version is read at submission time and sent with every feedback.
            map.put("app_version", ResourceUtils.getAppVersion(activity));

            ResultListener<String> listener = new ResultListener<String>() {
                @Override
                public void onResult(String s) {
                    // No local state changes on success; the view alone decides what follows.
                    view.onFeedbackSubmitted();
                }
            };
            LoadingSubscriber<String> subscriber = new LoadingSubscriber<>(listener, activity);
            ApiRequests.uploadFeedback(map, activity.bindToLifecycle(), subscriber);
        }
    }

    @Override
    public void execute() {
        this.view = null;
        this.activity = null;
    }
}
