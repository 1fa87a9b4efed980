/*
 * Container activity that shows the account information fragment; createFragment returns a new
 * AccountInfoFragment whenever the base class asks for one.
 */
package com.tellalix.thermometer.module.setting.activity;

import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.base.activity.AppActivity;
import com.tellalix.thermometer.module.setting.fragment.AccountInfoFragment;

/**
 * @Description: 用户信息修改开启容器
 */
public class AccountInfoActivity extends AppActivity {

    @Override
    protected BaseFragment createFragment() {
        return AccountInfoFragment.newInstance();
    }
}
