/*
 * Checks whether a newer app version exists. loadVersionName reads the installed version into
 * appVersion and shows it. checkUpdate then requests the latest version info and compares its
 * version_name against appVersion. showUpdate(true, info) is called only when the server's version
 * is newer; otherwise it gets false and null. Unlike the sibling presenters, the view and context
 * arrive separately, and execute releases nothing.
 */
package com.tellalix.thermometer.module.setting.presenter;

import android.content.Context;
import android.util.Log;

import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.entity.net.ApkUpdateInfo;
import com.tellalix.thermometer.module.setting.contract.ApkUpdateContract;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.util.UpdateChecker;

/**
 * APK检测更新
 */
public class ApkUpdatePresenter implements ApkUpdateContract.View2 {
    private Context context;
    private ApkUpdateContract.Presenter view;
    private String appVersion;

    public ApkUpdatePresenter(ApkUpdateContract.Presenter view, Context context) {
        this.view = view;
        this.context = context;
        this.view.setPresenter(this);
    }

    @Override
    public void checkUpdate() {
        // appVersion is set only by loadVersionName, which must run first. Otherwise the
        // comparison throws a NullPointerException.
        ResultListener<ApkUpdateInfo> listener = new ResultListener<ApkUpdateInfo>() {
            @Override
            public void onResult(ApkUpdateInfo entity) {
                // A null reply is handled like an up-to-date app, so the view always receives a
                // showUpdate call once onResult runs.
                if (entity != null) {
                    Log.e("url", entity.version_url);
                    // UpdateChecker.isNewer receives the server version first and the installed
                    // version second.
                    if (UpdateChecker.isNewer(entity.version_name, appVersion)) {
                        view.showUpdate(true, entity);
                    } else {
                        view.showUpdate(false, null);
                    }
                } else {
                    view.showUpdate(false, null);
                }
            }
        };
        // No lifecycle binding is passed, so this request is not tied to the view the way the
        // other presenters' requests are.
        ApiRequests.getApkVersion(new LoadingSubscriber<ApkUpdateInfo>(listener, context));
    }

    @Override
    public void loadVersionName() {
        this.appVersion = ResourceUtils.getAppVersion(this.context);
        view.showVersion(this.appVersion);
    }

    @Override
    public void execute() {
    }
}
