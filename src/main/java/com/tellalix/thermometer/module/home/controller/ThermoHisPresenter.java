/*
 * Loads temperature history for the chart screen behind a loading dialog. The chart activity acts
 * as the view, and each request is bound to the lifecycle provider given to the constructor.
 */
package com.tellalix.thermometer.module.home.controller;

import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.module.home.activity.ThermoHisChartActivity;
import com.tellalix.thermometer.module.home.contract.ChartContract;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;
import com.trello.rxlifecycle.LifecycleProvider;

import java.util.List;

import rx.Subscriber;

public class ThermoHisPresenter implements ChartContract.Presenter {

    private ThermoHisChartActivity activity;
    private ChartContract.View2 view;
    private LifecycleProvider lifecycle;

    /**
     * The activity must be a ThermoHisChartActivity, since it is cast and registered as the view.
     */
    public ThermoHisPresenter(BaseActivity activity, LifecycleProvider lifecycle) {
        this.activity = (ThermoHisChartActivity) activity;
        this.lifecycle = lifecycle;
        view = this.activity;
        view.setPresenter(this);
    }

    @Override
    public void loadHistory(long startTime, long endTime) {
        // A fresh dialog per call lets overlapping requests each dismiss only their own dialog.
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
                // The view is told first and the dialog dismissed afterwards; the success path in
                // handleHistory keeps the same order.
                view.onFailure(message);
                if (dialog != null) {

                    dialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {


                // The payload is cast to a list of history entries; any other type throws
                // ClassCastException here.
                handleHistory((List<ThermoHisListBean>) o);
            }

            public void handleHistory(List<ThermoHisListBean> list) {
                view.showHistory(list);
                if (dialog != null) {

                    dialog.dismiss();
                }
            }
        };
        ApiRequests.getBabyTemperatures(startTime, endTime, lifecycle.bindToLifecycle(), subscriber);

    }


    @Override
    public void execute() {
        activity = null;
    }
}
