/*
 * Backs the home fragment by fetching the doctor link and the baby temperature statistics from the
 * API and handing them to the fragment, which acts as the view. Each request is tied to the
 * fragment's lifecycle through bindToLifecycle. execute drops the fragment, view and activity
 * references, so no load method may be called after it.
 */
package com.tellalix.thermometer.module.home.controller;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.base.activity.ParentBaseActivity;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.entity.net.DoctorBean;
import com.tellalix.thermometer.entity.net.StatisticsBean;
import com.tellalix.thermometer.module.home.contract.HomeContract;
import com.tellalix.thermometer.module.home.fragment.HomeFragment;
import com.tellalix.thermometer.util.ResourceUtils;

public class HomePresenter implements HomeContract.Presenter {

    private HomeFragment fragment;
    private HomeContract.View view;
    private ParentBaseActivity activity;


    /**
     * The fragment must already have its activity field set, because the loading subscriber for
     * loadDoctor is built from it.
     */
    public HomePresenter(HomeFragment fragment) {
        this.fragment = fragment;
        activity = fragment.activity;
        view =  fragment;
        view.setPresenter(this);
    }

    @Override
    public void loadDoctor() {

        ResultListener<DoctorBean> listener=new ResultListener<DoctorBean>() {
            @Override
            public void onResult(DoctorBean result) {
                // A null result leaves the current doctor link unchanged.
                if (result != null) {
                    view.showDoctorUrl(result.getDoctor_url());
                }
            }
        };
        LoadingSubscriber<DoctorBean> subscriber = new LoadingSubscriber<>(listener,activity);
        ApiRequests.lookDoctor(ResourceUtils.getDeviceMac(), fragment.bindToLifecycle(), subscriber);
    }

    @Override
    public void loadStatistics(final boolean fallback) {

        SimpleSubscriber subscriber=new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {


                handleStatistics((StatisticsBean) o);

            }

            /**
             * 显示统计数据
             * @param bean
             */
            public void handleStatistics(StatisticsBean bean) {

                view.showStatistics(bean);

            }



            @Override
            public void onError(Throwable e) {
                // With fallback set, the error becomes a fresh bean carrying just the fallback
                // text in results, so the view shows it as ordinary statistics instead of a
                // failure message.
                if(fallback){

                    StatisticsBean statistics=new StatisticsBean();
                    statistics.setResults(ResourceUtils.getString(R.string.string_baby_temp_throwable));
                    view.showStatistics(statistics);
                }else {
                    view.onFailure(ResourceUtils.getErrorMessage(e));
                }

            }
        };
        ApiRequests.getStatistics(ResourceUtils.getUid(), fragment.bindToLifecycle(), subscriber);
    }

    /**
     * Empty: temperature changes do not affect this presenter.
     */
    @Override
    public void onTemperatureChanged(float temperature) {

    }

    @Override
    public void execute() {
        fragment = null;
        view = null;
        this.activity=null;
    }

    @Override
    public void onResume() {

    }
}
