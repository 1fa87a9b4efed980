/*
 * Opens baby-info editing on the sex-selection step: createFragment returns a new
 * SexSelectFragment, which then leads on to BabyInfoEditFragment.
 */
package com.tellalix.thermometer.module.account.view;

import com.tellalix.thermometer.base.activity.AppActivity;
import com.tellalix.thermometer.base.fragment.BaseFragment;

/**
 * 个人信息编辑
 */
public class BabyInfoEditActivity extends AppActivity {

	@Override
	protected BaseFragment createFragment() {
		return SexSelectFragment.newInstance();
	}

}
