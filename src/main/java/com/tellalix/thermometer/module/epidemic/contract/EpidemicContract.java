/*
 * Defines the paged epidemic list contract: the presenter loads a numbered page, and the view
 * either shows it as a fresh list or appends it.
 */
package com.tellalix.thermometer.module.epidemic.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.EpidemicInforBean;

import java.util.List;

public interface EpidemicContract {
    interface EpidemicView extends ResultCallback<EpidemicPresenter> {
        void showEpidemicInfo(List<EpidemicInforBean> list);
        void appendEpidemicInfo(List<EpidemicInforBean> list);
    }

    interface EpidemicPresenter extends Action {
        void loadPage(int page);
        void loadNextPage(int page);
    }
}
