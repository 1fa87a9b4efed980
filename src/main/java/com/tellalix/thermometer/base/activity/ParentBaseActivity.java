/*
 * Fixes the creation order for all activities: each is pushed on ActivityStack, then preInit runs
 * before any layout exists, followed by setContentView, initViews, initData and onCreateFinished.
 * Back presses finish the activity through ActivityStack instead of the default handling.
 */
package com.tellalix.thermometer.base.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;

import com.tellalix.thermometer.util.ActivityStack;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public abstract class ParentBaseActivity extends RxAppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActivityStack.getInstance().push(this);

    preInit();
    setContentView(getBaseLayoutId());
    initViews();
    initData();

    onCreateFinished();
  }

  public void onCreateFinished() {
  }

  @Override public void onBackPressed() {
    ActivityStack.getInstance().finishActivity(this);
  }

  protected abstract void preInit();

  @LayoutRes protected abstract int getBaseLayoutId();

  protected abstract void initViews();

  public abstract void initData();
}
