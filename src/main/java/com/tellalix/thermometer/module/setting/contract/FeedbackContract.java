package com.tellalix.thermometer.module.setting.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;

/**
 * View2 submits feedback; Presenter is the screen notified on success.
 */
public interface FeedbackContract {

    interface View2 extends Action {
        void showFeedbackResult(String cellphone, String contact, String content);
    }

    interface Presenter extends ResultCallback<View2> {
        /**
         * Called once feedback has been accepted.
         */
        void initStateAction();
    }
}
