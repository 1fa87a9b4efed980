package com.tellalix.comm_library.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity.
 */
public class StatusBarTint {

  public static class Builder {

    private final Activity activity;
    private int mode;
    private int alpha;
    private int color;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    /** 1 tints with the colour; 0 leaves the status bar as the theme draws it. */
    public Builder setMode(int mode) {
      this.mode = mode;
      return this;
    }

    /** How much black is laid over the colour, 0 to 255. */
    public Builder setAlpha(int alpha) {
      this.alpha = alpha;
      return this;
    }

    public Builder setColor(int color) {
      this.color = color;
      return this;
    }

    public void build() {
      // setStatusBarColor exists from Lollipop; older versions and mode 0 leave the bar untouched.
      if (mode == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
      // Example: alpha 51 gives keep 0.8, so red 200 becomes 160. The result is always opaque.
      float keep = 1 - alpha / 255f;
      int tinted = Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
          (int) (Color.blue(color) * keep));
      Window window = activity.getWindow();
      // Translucent status must be cleared and the bar-background flag set, or the colour isn't
      // drawn.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(tinted);
    }
  }
}
