/*
 * Places a subclass layout inside a StateLayout so the screen can switch between loading, error
 * and content states. onContentReady inflates getInnerLayoutId into layout_content and starts with
 * the content and every state view hidden. It then calls onLoadContent and wires the error view's
 * click to onErrorClick.
 */
package com.tellalix.thermometer.base.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.FrameLayout;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.state_layout.StateLayout;

public abstract class BaseViewActivity extends BaseActivity {

  private StateLayout stateLayout;
  private FrameLayout contentContainer;

  @Override public int getLayoutId() {
    return R.layout.activity_base_view;
  }

  @Override public void onContentReady() {
    stateLayout = (StateLayout) findViewById(R.id.vs_root);
    contentContainer = (FrameLayout) findViewById(R.id.layout_content);
    contentContainer.addView(View.inflate(this, getInnerLayoutId(), null));
    contentContainer.setVisibility(View.GONE);
    stateLayout.hideAll();

    onLoadContent();
    initStateAction();
  }

  @LayoutRes public abstract int getInnerLayoutId();

  public void showEmpty() {
    // The empty state reuses the error view with a common empty-text string, so a click on it also
    // reaches onErrorClick.
    showError(ResourceUtils.getString(R.string.string_comm_empty));
  }

  public void showError(String msg) {
    stateLayout.showError(msg);
  }

  public void showLoading(String msg) {
    stateLayout.showLoading(msg);
  }

  public void showContent() {
    stateLayout.showContent();
  }

  public abstract void onLoadContent();

  private void initStateAction() {
    stateLayout.setErrorAction(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onErrorClick(v);
      }
    });
  }

  public void onErrorClick(View v) {
  }
}
