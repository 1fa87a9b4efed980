/*
 * Pairs a presenter that fetches temperature history for a time range and overall statistics with
 * a view that receives each result separately and, through ResultCallback, failure messages.
 */
package com.tellalix.thermometer.module.home.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.StatisticsBean;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;

import java.util.List;

public interface HistoryContract {

    interface HomePresenter extends Action {

        void loadHistory(long startTime, long endTime);

        void loadStatistics();
    }

    interface HomeView extends ResultCallback<HomePresenter> {

        void showStatistics(StatisticsBean bean);

        void showHistory(List<ThermoHisListBean> list);

    }
}
