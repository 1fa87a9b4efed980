package com.tellalix.thermometer.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tellalix.thermometer.R;

/**
 * @Fun: 权限弹窗
 */

public class PermissionDialog {

    /**
     * 显示蓝牙授权弹窗
     *
     * @param activity
     */
    public static void showPermissionDialog(Activity activity, DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener sure) {
        // Builds and shows a centred alert with confirm and cancel buttons. Each listener is
        // passed straight to its button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceUtils.getString(R.string.string_hint));
        builder.setMessage(ResourceUtils.getString(R.string.string_ble_permissions_hint));
        builder.setPositiveButton(ResourceUtils.getString(R.string.string_countersign), sure);
        builder.setNegativeButton(ResourceUtils.getString(R.string.string_cancel), cancel);

        //创建对话框
        AlertDialog dialog = builder.create();
        // The window is set to 80% of the screen width, e.g. 864 px on a 1080 px wide display. The
        // attributes are applied after show(), which would otherwise lay the window out anew.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(attributes);
    }
}
