/*
 * Pairs feedback submission: View2 takes phone, QQ and content strings, and Presenter is told once
 * the submission succeeds.
 */
package com.tellalix.thermometer.module.setting.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;

public interface FeedbackContract {

    interface View2 extends Action {
        void submitFeedback(String phone, String qq, String content);
    }

    interface Presenter extends ResultCallback<View2> {
        void onFeedbackSubmitted();
    }
}
