/*
 * Pairs the two sides of alarm settings: View2 saves or loads an AlarmSetInfoBean, and Presenter
 * is told of a successful save and receives the loaded info.
 */
package com.tellalix.thermometer.module.setting.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;

public interface AlarmSetContract {

    interface View2 extends Action {

        void saveAlarmSet(AlarmSetInfoBean alarmSetInfoBean);

        void loadAlarmSet();
    }

    interface Presenter extends ResultCallback<View2> {

        void onSaveSuccess();

        void onInfoLoaded(AlarmSetInfoBean alarmSetInfoBean);
    }
}
