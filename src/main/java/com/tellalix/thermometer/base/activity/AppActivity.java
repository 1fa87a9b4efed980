/*
 * Runs the fragment flow once BaseActivity has inflated activity_base: the intent goes to
 * handleIntent, then any fragment from createFragment is started in fragment_container. Toolbar
 * navigation and back presses pop the back stack.
 */
package com.tellalix.thermometer.base.activity;

import android.content.Intent;
import android.view.View;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;

public abstract class AppActivity extends BaseFragmentActivity {

  private View.OnClickListener navigationClickListener;

  protected abstract BaseFragment createFragment();

  protected void handleIntent(Intent intent) {

  }

  @Override public int getLayoutId() {
    return R.layout.activity_base;
  }

  @Override protected int getFragmentContainerId() {
    return R.id.fragment_container;
  }

  @Override public void onContentReady() {
    // handleIntent runs first so a subclass can read the intent extras it needs to build its first
    // fragment.
    if (getIntent() != null) handleIntent(getIntent());
    BaseFragment fragment = createFragment();
    if (fragment != null) startFragment(fragment);
  }

  @Override public void initData() {
  }

  @Override protected void preInit() {
  }

  @Override protected void onNavigationClick(View view) {
    if (navigationClickListener != null) navigationClickListener.onClick(view);
    popFragment();
  }

  @Override public void onBackPressed() {
    popFragment();
  }
}
