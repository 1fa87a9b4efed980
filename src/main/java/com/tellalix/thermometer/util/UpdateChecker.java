/*
 * Asks the server for the latest app version and, if it is newer than the installed version name,
 * shows a dialog. Confirming the dialog sets a preference flag and starts UpdateService with the
 * update info; the other button only closes it. The version check and the dialog both run inside
 * the subscriber's onNext.
 */
package com.tellalix.thermometer.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.entity.net.ApkUpdateInfo;
import com.tellalix.thermometer.service.UpdateService;

/**
 * apk更新检查
 */
public class UpdateChecker {


    /**
     * 检查是否有新版本
     */
    public static void checkUpdate(final Context context) {
        ApiRequests.getApkVersion(new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {
                // The result is cast to ApkUpdateInfo; any other type would throw
                // ClassCastException here.
                handleUpdateInfo((ApkUpdateInfo) o);
            }

            private void handleUpdateInfo(ApkUpdateInfo updateInfo) {
                // A null result shows nothing.
                if (updateInfo != null) {
                    //版本新就提示更新
                    String currentVersionName = ResourceUtils.getAppVersion(context);
                    String targetVersionName = updateInfo.version_name;
                    // Equal or older server versions show no dialog.
                    if (isNewer(targetVersionName, currentVersionName))
                        showUpdateDialog(context, updateInfo);
                }
            }

        });

    }


    /**
     * Compares dotted version names part by part as whole numbers, so "1.10" is newer than "1.9"
     * and "1.0.1" newer than "1.0".
     */
    public static boolean isNewer(String target, String current) {
        // The dot is escaped because split takes a regex. A part that is not a plain integer, such
        // as "0-beta", makes Integer.parseInt throw NumberFormatException.
        String[] t = target.split("\\.");
        String[] c = current.split("\\.");
        // Missing parts count as 0. For "1.10" against "1.9", part 0 ties at 1 and part 1 gives 10
        // > 9, so the result is true. "1.0" against "1.0.0" ties throughout and gives false.
        for (int i = 0; i < Math.max(t.length, c.length); i++) {
            int targetPart = i < t.length ? Integer.parseInt(t[i]) : 0;
            int currentPart = i < c.length ? Integer.parseInt(c[i]) : 0;
            if (targetPart != currentPart) {
                return targetPart > currentPart;
            }
        }
        return false;
    }

    /**
     * 版本升级提示框
     */
    private static void showUpdateDialog(final Context context, final ApkUpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResourceUtils.getString(R.string.string_update_hint));
        builder.setMessage(info.version_info);

        builder.setPositiveButton(ResourceUtils.getString(R.string.string_update_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 标志是否已开启了后台线程
                SharedPrefsUtils.put(context, "save_down_apk_state_key", true);
                Bundle bundle = new Bundle();
                // The whole info object travels to the service as a Serializable extra under the
                // "updateInfo" key.
                bundle.putSerializable("updateInfo", info);
                Intent i = new Intent(context, UpdateService.class).putExtras(bundle);
                context.startService(i);//启动服务后台下载
                dialog.dismiss();
            }
        });


        // Nothing is stored here, so the next check offers the update again.
        builder.setNegativeButton(ResourceUtils.getString(R.string.string_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


}
