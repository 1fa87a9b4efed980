/*
 * Pairs the two sides of the version check: View2 starts an update check or a version-name lookup,
 * and Presenter receives the outcome and the name to show.
 */
package com.tellalix.thermometer.module.setting.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.net.ApkUpdateInfo;

public interface ApkUpdateContract {

    interface View2 extends Action {

        void checkUpdate();

        void loadVersionName();
    }

    interface Presenter extends ResultCallback<View2> {

        void showUpdate(boolean hasUpdate, ApkUpdateInfo updateInfo);

        void showVersion(String versionName);
    }
}
