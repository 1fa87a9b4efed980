/*
 * Adds a toolbar shell around each activity's own layout. base_activity_layout supplies a toolbar
 * with a white title, a back icon and the primary colour. The subclass layout from getLayoutId is
 * inflated into base_content, and then onContentReady runs. Toolbar navigation and menu clicks go
 * to overridable hooks: by default navigation finishes the activity through ActivityStack and menu
 * clicks are not consumed.
 */
package com.tellalix.thermometer.base.activity;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalix.comm_library.utils.StatusBarTint;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ResourceUtils;

public abstract class BaseActivity extends ParentBaseActivity {

  private FrameLayout contentContainer;
  private Toolbar toolbar;
  private TextView titleView;

  @Override protected int getBaseLayoutId() {
    return R.layout.base_activity_layout;
  }

  @Override protected void initViews() {
    contentContainer = (FrameLayout) findViewById(R.id.base_content);
    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    titleView = (TextView) findViewById(R.id.toolbar_title_tv);
    titleView.setTextColor(Color.WHITE);
    setNavigationIcon(R.drawable.icon_back);
    setToolbarColor(ResourceUtils.getColor(R.color.colorPrimary));
    // The menu is inflated only when getMenuResId returns a positive id; the default 0 leaves the
    // toolbar without a menu.
    inflateMenu();

    View contentView = LinearLayout.inflate(this, getLayoutId(), null);
    contentContainer.addView(contentView);
    // Called after the content view is attached, so subclasses can look up views from getLayoutId
    // here; it runs before the click listeners below are set.
    onContentReady();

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
  }

  private void inflateMenu() {
    if (this.getMenuResId() > 0) toolbar.inflateMenu(this.getMenuResId());
  }

  protected int getMenuResId() {
    return 0;
  }

  public abstract int getLayoutId();

  public abstract void onContentReady();

  public void setToolbarTitle(String title) {
    this.titleView.setText(title);
  }

  public void setToolbarColor(@ColorInt int color) {
    this.toolbar.setBackgroundColor(color);
    // Tint the status bar with the same color
    new StatusBarTint.Builder(this).setMode(1)
        .setAlpha(0)
        .setColor(color)
        .build();
  }

  public void setNavigationIcon(int iconResId) {
    toolbar.setNavigationIcon(iconResId);
  }

  public void hideToolbar() {
    if (toolbar.getVisibility() == View.VISIBLE) toolbar.setVisibility(View.GONE);
  }

  public void clearNavigationIcon() {
    toolbar.setNavigationIcon(null);
  }

  protected void onNavigationClick(View v) {
    ActivityStack.getInstance().finishActivity(this);
  }

  /**
   * Return true to mark the item click as handled; the default false leaves it unhandled.
   */
  protected boolean onToolbarMenuItemClick(MenuItem item) {
    return false;
  }
}
