/*
 * Pairs the baby-info save: View2 takes a UserBabyInfoBean to save, and Presenter is told when
 * that save succeeds.
 */
package com.tellalix.thermometer.module.setting.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;

public interface BabyInfoContract {

    interface View2 extends Action {

        /**
         * @param userBabyInfoBean 宝贝信息
         */
        void saveBabyInfo(UserBabyInfoBean userBabyInfoBean);
    }

    interface Presenter extends ResultCallback<View2> {

        void onSaveSucceed();
    }
}
