/*
 * Account info screen that shows the cached user's phone number and opens PasswordFragment in its
 * change-password mode. The phone is read from AppCache when the views are built, and the reset
 * button starts the password fragment for a result.
 */
package com.tellalix.thermometer.module.setting.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.entity.other.UserInfo;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ResourceUtils;

/**
 * Describe: 账户信息
 */
public class AccountInfoFragment extends BaseFragment {

    private TextView phoneText;

    public static AccountInfoFragment newInstance() {
        Bundle bundle = new Bundle();
        AccountInfoFragment fragment = new AccountInfoFragment();
        fragment.setArguments(bundle);
        // The bundle carries no keys; it only makes getArguments return a non-null value.
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_info;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        activity.setToolbarTitle(ResourceUtils.getString(R.string.string_accounts_info));

        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        showPhone();

        bindResetButton(view);
    }

    private void showPhone(){
        UserInfo userInfo = AppCache.getAccountInfo(activity);
        // With no cached user or an empty phone, the TextView keeps whatever text the layout gives
        // it.
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getPhone())){
            phoneText.setText(userInfo.getPhone());
        }
    }

    private void bindResetButton(View view){
        view.findViewById(R.id.btn_reset_pwd).setOnClickListener(new View
                .OnClickListener() {
            @Override public void onClick(View v) {
                // Code 1 puts PasswordFragment into the mode that asks for the old and new
                // password.
                startFragmentForResult(PasswordFragment.newInstance(1));
            }
        });
    }
}
