package com.tellalix.thermometer.module.home.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.StatisticsBean;

/**
 * Pairs the home screen view with its presenter; the view receives the presenter through
 * setPresenter.
 */
public interface HomeContract {

    interface View extends ResultCallback<Presenter> {

        void showStatistics(StatisticsBean bean);

        void showDoctorUrl(String url);
    }

    interface Presenter extends Action {

        void onResume();

        void onTemperatureChanged(float temperature);

        void loadDoctor();

        /**
         * When useFallback is true, a failed request shows a fallback text instead of an error.
         */
        void loadStatistics(boolean useFallback);

    }
}
