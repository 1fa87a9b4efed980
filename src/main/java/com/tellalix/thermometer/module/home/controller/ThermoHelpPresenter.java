/*
 * Drives the thermometer help screen, whose activity serves as the view. It loads temperature
 * history for a time range behind a loading dialog and loads statistics through a
 * LoadingSubscriber. History requests are bound to the lifecycle provider given to the
 * constructor, while statistics requests are bound to the activity's own lifecycle.
 */
package com.tellalix.thermometer.module.home.controller;

import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.entity.net.StatisticsBean;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.module.home.activity.ThermoHelpActivity;
import com.tellalix.thermometer.module.home.contract.HistoryContract;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;
import com.trello.rxlifecycle.LifecycleProvider;

import java.util.List;

import rx.Subscriber;

public class ThermoHelpPresenter implements HistoryContract.HomePresenter {
    private ThermoHelpActivity activity;
    private HistoryContract.HomeView view;
    private LifecycleProvider lifecycle;

    /**
     * The activity must be a ThermoHelpActivity, since it is cast and registered as the view.
     */
    public ThermoHelpPresenter(BaseActivity activity, LifecycleProvider lifecycle) {
        this.activity = (ThermoHelpActivity) activity;
        this.lifecycle = lifecycle;
        view = this.activity;
        view.setPresenter(this);
    }


    @Override
    public void loadHistory(long startTime, long endTime) {
        // A new dialog is created per call, so each request dismisses only its own dialog even
        // when requests overlap.
        final LoadingDialog dialog = new LoadingDialog(activity);
        if (dialog != null) {

            dialog.show();
        }
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {

                String message = ResourceUtils.getErrorMessage(e);
                if (dialog != null) {

                    dialog.dismiss();
                }
                view.onFailure(message);
            }

            @Override
            public void onNext(Object o) {


                // The response is cast to a list of history entries; a different payload type
                // throws ClassCastException inside onNext.
                handleHistory((List<ThermoHisListBean>) o);
            }

            public void handleHistory(List<ThermoHisListBean> list) {
                if (dialog != null) {

                    dialog.dismiss();
                }
                view.showHistory(list);
            }
        };
        ApiRequests.getBabyTemperatures(startTime, endTime, lifecycle.bindToLifecycle(), subscriber);
    }

    @Override
    public void loadStatistics() {

        ResultListener<StatisticsBean> listener = new ResultListener<StatisticsBean>() {
            @Override
            public void onResult(StatisticsBean result) {

                view.showStatistics(result);
            }
        };
        // Unlike loadHistory, this path creates no LoadingDialog; results go through the listener
        // to showStatistics.
        LoadingSubscriber<StatisticsBean> subscriber = new LoadingSubscriber<>(listener, activity);
        ApiRequests.getStatistics(ResourceUtils.getUid(), activity.bindToLifecycle(), subscriber);
    }


    @Override
    public void execute() {
        activity = null;
    }
}
