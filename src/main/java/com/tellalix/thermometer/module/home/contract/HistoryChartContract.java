/*
 * Pairs a history presenter with its view, where each load method has a matching view callback:
 * loadHistory answers through showHistory and loadHistoryWithProgress through
 * showHistoryWithProgress.
 */
package com.tellalix.thermometer.module.home.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;

import java.util.List;

public interface HistoryChartContract {

    interface Presenter extends Action {

        void loadHistory(long startTime, long endTime);

        void loadHistoryWithProgress(long startTime, long endTime);
    }

    interface View2 extends ResultCallback<Presenter> {

        void showHistory(List<ThermoHisListBean> list);

        void showHistoryWithProgress(List<ThermoHisListBean> list);
    }
}
