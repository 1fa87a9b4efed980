/*
 * Hosts one settings page in AppActivity. The int extra "code" picks the fragment: 1 gives the
 * help page, and any other value gives the about page, including a missing extra, which reads as
 * 0.
 */
package com.tellalix.thermometer.module.setting.activity;

import android.content.Intent;

import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.base.activity.AppActivity;
import com.tellalix.thermometer.module.setting.fragment.AboutFragment;
import com.tellalix.thermometer.module.setting.fragment.HelpFragment;

public class AboutActivity extends AppActivity {

    private int code;

    @Override
    protected BaseFragment createFragment() {
        if (code == 1) {
            return HelpFragment.newInstance(1);
        }else {
            return AboutFragment.newInstance();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Read in handleIntent, so it must run before createFragment uses the code.
        code = intent.getIntExtra("code", 0);
    }
}
