/*
 * Pairs the view and presenter contracts for saving baby details: the presenter takes gender,
 * birthday and name, and the view reports success.
 */
package com.tellalix.thermometer.module.account.contract;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;

public interface AccountContract {

    interface AccountView extends ResultCallback<AccountPresenter> {
        void showSaveSuccess();
    }

    interface AccountPresenter extends Action {
        void saveBabyInfo(int gender, String birthday, String name);
    }

}
