/*
 * Pairs a presenter that loads temperature history for a start and end time with a view that
 * receives the resulting list of entries.
 */
package com.tellalix.thermometer.module.home.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;

import java.util.List;

public interface ChartContract {

    interface Presenter extends Action {

        void loadHistory(long startTime, long endTime);
    }

    interface View2 extends ResultCallback<Presenter> {

        void showHistory(List<ThermoHisListBean> list);
    }
}
