// Stand-in for HelloDaemon's com.xdandroid.hellodaemon.IntentWrapper, as the app's own copy uses
// it: the system screens that let the app keep running (auto-start and battery optimisation), and
// the back key that leaves the app running. Written for this app from its callers (HomeActivity,
// SettingFragment); not the library's code.
package com.xdandroid.hellodaemon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class IntentWrapper {

    /** Vendors' auto-start settings screens: maker, package, activity. */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    /** True when the device's maker has no auto-start settings screen, so there is nothing to set. */
    public static boolean isAutoStartUnavailable() {
        for (String[] screen : AUTO_START_SCREENS) {
            if (screen[0].equalsIgnoreCase(Build.MANUFACTURER)) {
                return false;
            }
        }
        return true;
    }

    /** True when the system already leaves the app out of battery optimisation. */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Explains why, then opens the device's auto-start settings screen, if it has one. */
    public static void autoStartMatters(Activity activity, String reason) {
        List<Intent> intents = new ArrayList<>();
        for (String[] screen : AUTO_START_SCREENS) {
            intents.add(new Intent().setComponent(new ComponentName(screen[1], screen[2])));
        }
        showFirstResolvable(activity, intents, "允许自动启动", reason + "，请允许本应用自动启动。");
    }

    /** Explains why, then asks the system to leave the app out of battery optimisation. */
    public static void whiteListMatters(Activity activity, String reason) {
        if (isIgnoringBatteryOptimizations(activity)) {
            return;
        }
        List<Intent> intents = new ArrayList<>();
        intents.add(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName())));
        intents.add(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        showFirstResolvable(activity, intents, "忽略电池优化", reason + "，请允许本应用忽略电池优化。");
    }

    /** Goes to the home screen instead of finishing the activity, so the app keeps running. */
    public static void onBackPressed(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }

    private static void showFirstResolvable(Activity activity, List<Intent> intents, String title, String message) {
        // Only the first screen the device resolves gets a dialog; HelloDaemon's IntentWrapper
        // offers every matching screen in turn.
        for (Intent intent : intents) {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(intent))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
        }
    }
}
