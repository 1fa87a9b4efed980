/*
 * Base for fragments shown by BaseFragmentActivity: onCreateView inflates getLayoutId without
 * attaching it and passes the view to initViews, and the navigation helpers forward to the host
 * activity.
 */
package com.tellalix.thermometer.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalix.thermometer.base.activity.BaseFragmentActivity;
import com.trello.rxlifecycle.components.RxFragment;

public abstract class BaseFragment extends RxFragment {

  protected BaseFragmentActivity activity;

  public BaseFragmentActivity getBaseActivity() {
    return activity;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast requires a BaseFragmentActivity host; before onAttach the field is null, so the
    // navigation helpers must not run earlier.
    this.activity = (BaseFragmentActivity) activity;
  }

  protected void startFragment(BaseFragment fragment) {
    if (null != fragment) getBaseActivity().startFragment(fragment);
  }

  protected void startFragmentForResult(BaseFragment fragment) {
    // 0x01 only serves as a non-zero code that turns on the slide animations in
    // BaseFragmentActivity.
    if (null != fragment) getBaseActivity().startFragment(fragment, 0x01);
  }

  protected void popFragment() {
    this.getBaseActivity().popFragment();
  }

  protected abstract int getLayoutId();

  protected abstract void initViews(View root, Bundle savedInstanceState);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    initViews(view, savedInstanceState);
    return view;
  }
}
