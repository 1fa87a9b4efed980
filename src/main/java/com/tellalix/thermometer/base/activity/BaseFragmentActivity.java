/*
 * Hosts BaseFragment screens in one container, each added with replace and pushed on the framework
 * back stack under its simple class name.
 */
package com.tellalix.thermometer.base.activity;

import android.app.FragmentTransaction;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.util.ActivityStack;

public abstract class BaseFragmentActivity extends BaseActivity {

  protected abstract int getFragmentContainerId();

  public void startFragment(BaseFragment fragment) {
    startFragment(fragment, 0);
  }

  public void startFragment(BaseFragment fragment, int resultCode) {
    replaceFragment(fragment, resultCode);
  }

  private void replaceFragment(BaseFragment fragment, int resultCode) {
    // Skips the transaction only when this very instance already holds its class-name tag; another
    // instance of the same class is still added.
    if (getFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName()) == fragment) {
      return;
    }
    // 开启事务，让事务支持回退
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    // A non-zero code enables the horizontal slide animations
    if (resultCode != 0) {
      transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
          R.animator.slide_fragment_horizontal_left_out, R.animator.slide_fragment_horizontal_left_in,
          R.animator.slide_fragment_horizontal_right_out);
    }
    transaction.replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName())
        .addToBackStack(fragment.getClass().getSimpleName())
        .commitAllowingStateLoss();
  }

  public void popFragment() {
    int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
    // Every fragment, the first included, is on the back stack. For example, after A then B the
    // count is 2 and back returns to A; the count is then 1 and the activity is finished rather
    // than emptying the container.
    if (backStackEntryCount > 1) {
      getFragmentManager().popBackStack();
    } else {
      ActivityStack.getInstance().finishCurrentActivity();
    }
  }
}
