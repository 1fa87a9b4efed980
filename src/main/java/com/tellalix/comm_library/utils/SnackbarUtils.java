package com.tellalix.comm_library.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class SnackbarUtils {

  public static void show(Activity activity, String message) {
    // A toast is shown only for an activity that is not finishing.
    if (activity == null || activity.isFinishing()) return;
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }
}
