/*
 * Loads temperature history for the history list screen in two ways. loadHistory fetches the plain
 * history and passes it to showHistory with no dialog. loadHistoryWithProgress fetches through the
 * interval endpoint behind a loading dialog and passes the list to showHistoryWithProgress. Both
 * requests are bound to the lifecycle provider given to the constructor, and execute clears the
 * activity, view and lifecycle references, so no load may follow it.
 */
package com.tellalix.thermometer.module.home.controller;

import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.module.home.activity.ThermoHisActivity;
import com.tellalix.thermometer.module.home.contract.HistoryChartContract;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;
import com.trello.rxlifecycle.LifecycleProvider;

import java.util.List;

public class ThermoHisListPresenter implements HistoryChartContract.Presenter {

    private ThermoHisActivity activity;
    private HistoryChartContract.View2 view;
    private LifecycleProvider lifecycle;
    /**
     * One dialog is shared by every progress request, so with two requests in flight the first
     * response dismisses it for both.
     */
    private final LoadingDialog progressDialog;

    /**
     * The activity must be a ThermoHisActivity, since it is cast and registered as the view.
     */
    public ThermoHisListPresenter(BaseActivity activity, LifecycleProvider lifecycle) {
        this.activity = (ThermoHisActivity) activity;
        this.lifecycle = lifecycle;
        view = this.activity;
        view.setPresenter(this);
        progressDialog = new LoadingDialog(activity);
    }

    @Override
    public void loadHistory(long startTime, long endTime) {
        SimpleSubscriber subscriber = new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {


                handleHistory((List<ThermoHisListBean>) o);
            }



            public void handleHistory(List<ThermoHisListBean> list) {
                view.showHistory(list);
            }


        };
        ApiRequests.getBabyTemperatures(startTime, endTime, lifecycle.bindToLifecycle(), subscriber);

    }

    @Override
    public void loadHistoryWithProgress(long startTime, long endTime) {
        progressDialog.show();
        SimpleSubscriber subscriber = new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {


                handleHistory((List<ThermoHisListBean>) o);
            }


            public void handleHistory(List<ThermoHisListBean> list) {
                progressDialog.dismiss();
                view.showHistoryWithProgress(list);
            }

            // Errors close the shared dialog too, so it does not stay open after a failed request.
            @Override
            public void onError(Throwable e) {

                progressDialog.dismiss();

                view.onFailure(ResourceUtils.getErrorMessage(e));
            }
        };

        ApiRequests.getBabyTemperatureInterval(startTime, endTime, lifecycle.bindToLifecycle(), subscriber);
    }

    @Override
    public void execute() {
        activity = null;
        lifecycle = null;
        view = null;


    }
}
