/*
 * Gives a fragment its own toolbar. onCreateView inflates fragment_base, styles the toolbar as
 * BaseActivity does, inflates getContentLayoutId into fl_content and calls initViews. It then sets
 * the click listeners and runs initData and onViewInflated. The class extends the support
 * RxFragment rather than BaseFragment, so BaseFragmentActivity.startFragment does not accept it.
 */
package com.tellalix.thermometer.base.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.ParentBaseActivity;
import com.tellalix.thermometer.util.ResourceUtils;
import com.trello.rxlifecycle.components.support.RxFragment;

public abstract class BaseToolbarFragment extends RxFragment {

  /**
   * Set in onAttach; the host must be a ParentBaseActivity or the cast fails.
   */
  public ParentBaseActivity activity;

  private FrameLayout contentLayout;
  private Toolbar toolbar;
  private TextView titleView;

  public LayoutInflater inflater;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onAttach runs before onCreate, so activity is already set when the inflater is built from
    // it; onCreateView uses this inflater, not the one it is passed.
    inflater = LayoutInflater.from(activity);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = (ParentBaseActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = null;
    if (savedInstanceState == null) {
      rootView = this.inflater.inflate(R.layout.fragment_base, null);
      contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
      toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
      titleView = (TextView) rootView.findViewById(R.id.toolbar_title_tv);
      titleView.setTextColor(Color.WHITE);
      setNavigationIcon(R.drawable.icon_back);
      setToolbarColor(ResourceUtils.getColor(R.color.colorPrimary));
      inflateMenu();

      View contentView = this.inflater.inflate(getContentLayoutId(), null, false);
      contentLayout.addView(contentView);

      // initViews runs after the content is attached but before the listeners and initData, so
      // views found there are ready when initData uses them.
      initViews(rootView);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          onNavigationClick(v);
        }
      });
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override public boolean onMenuItemClick(MenuItem item) {
          return onToolbarMenuItemClick(item);
        }
      });
      initData();
      onViewInflated(rootView);
    }
    return rootView;
  }

  public void onViewInflated(View view) {
  }

  private void inflateMenu() {
    if (this.getMenuResId() > 0) toolbar.inflateMenu(this.getMenuResId());
  }

  protected int getMenuResId() {
    return 0;
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public void setToolbarTitle(String title) {
    this.titleView.setText(title);
  }

  /**
   * Unlike the activity version, only the toolbar background changes; the status bar is left
   * alone.
   */
  public void setToolbarColor(@ColorInt int color) {
    this.toolbar.setBackgroundColor(color);
  }

  public void setNavigationIcon(int iconResId) {
    toolbar.setNavigationIcon(iconResId);
  }

  public void clearNavigationIcon() {
    toolbar.setNavigationIcon(null);
  }

  /**
   * No-op by default, so the back icon does nothing unless a subclass overrides this.
   */
  protected void onNavigationClick(View v) {
  }

  protected boolean onToolbarMenuItemClick(MenuItem item) {
    return false;
  }

  public abstract void initViews(View root);

  public abstract int getContentLayoutId();

  public abstract void initData();
}
