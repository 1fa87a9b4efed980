/*
 * Fetches pages of epidemic information entries and sends each page to the view according to its
 * number. The constructor casts the fragment, registers itself as the view's presenter and keeps
 * the lifecycle provider so that each request is bound to it. Errors are turned into a message and
 * passed to the view's onFailure.
 */
package com.tellalix.thermometer.module.epidemic.presenter;

import rx.Observer;

import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.base.fragment.BaseToolbarFragment;
import com.tellalix.thermometer.entity.net.EpidemicInforBean;
import com.tellalix.thermometer.module.epidemic.contract.EpidemicContract;
import com.tellalix.thermometer.module.epidemic.view.EpidemicFragment;
import com.tellalix.thermometer.util.ResourceUtils;
import com.trello.rxlifecycle.LifecycleProvider;

import java.util.List;

public class EpidemicPresenterImpl implements EpidemicContract.EpidemicPresenter {

    private EpidemicFragment fragment;
    private EpidemicContract.EpidemicView view;
    /**
     * Supplies the rxlifecycle transformer for every request, so emissions stop once the bound
     * lifecycle ends.
     */
    private LifecycleProvider lifecycleProvider;

    public EpidemicPresenterImpl(BaseToolbarFragment fragment, LifecycleProvider lifecycleProvider) {
        this.fragment = (EpidemicFragment) fragment;
        this.lifecycleProvider = lifecycleProvider;
        this.view = this.fragment;
        this.view.setPresenter(this);
    }

    @Override
    public void loadPage(final int page) {
        Observer<List<EpidemicInforBean>> observer = new Observer<List<EpidemicInforBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                String error = ResourceUtils.getErrorMessage(e);
                // Errors on every page go to the same onFailure, and the view decides whether a
                // first load or a later page failed.
                view.onFailure(error);
            }

            @Override
            public void onNext(List<EpidemicInforBean> epidemicInforBeen) {
                handleResult(epidemicInforBeen);
            }

            // the first page replaces the list, later pages are appended
            public void handleResult(List<EpidemicInforBean> list) {if(page == 1) {
                view.showEpidemicInfo(list);
            } else {
                view.appendEpidemicInfo(list);
            }
            }
        };
        ApiRequests.getKnowledgeClasses(page, lifecycleProvider.bindToLifecycle(), observer);
    }

    @Override
    public void loadNextPage(int page) {
        // This is the same as loadPage: any page number other than 1 has its result appended.
        loadPage(page);
    }

    @Override
    public void execute() {
        fragment = null;
    }
}
