/*
 * Supplies a new LoginFragment on every createFragment call, so this activity opens on the login
 * screen.
 */
package com.tellalix.thermometer.module.account.view;

import com.tellalix.thermometer.base.activity.AppActivity;
import com.tellalix.thermometer.base.fragment.BaseFragment;

public class AccountActivity extends AppActivity {

	@Override
	protected BaseFragment createFragment() {
		return LoginFragment.newInstance();
	}
}
