/*
 * Static helpers that need a Context read the one stored by init, so init must run before any of
 * them, or they fail on a null context. Some helpers take a Context argument and use it instead.
 * The user's ids come from shared preferences and the AppCache user cache. requestPermissions
 * checks grants first and asks only through a headless PermissionFragment, which reports back and
 * removes itself.
 */
package com.tellalix.thermometer.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.store.AppCache;

import java.io.IOException;
import java.util.List;

import rx.functions.Action1;

/**
 * App-wide helpers around the application context that the Application hands in: resources, the
 * signed-in user's ids, network and permission checks.
 */
public class ResourceUtils {

    private static Context context;

    public static void init(Context appContext) {
        // Only the application context is kept, so no activity stays referenced by this static
        // field.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int dpToPx(float dp) {
        return AndroidUtils.dpToPx(context, dp);
    }

    /**
     * The signed-in user's id, "" when nobody is signed in.
     */
    public static String getUid() {
        return (String) SharedPrefsUtils.get(context, "UID", "");
    }

    /**
     * The id of the cached baby, "" when there is none.
     */
    public static String getBid() {
        UserBabyInfoBean baby = AppCache.getBabyInfo(context);
        // Both a missing cached baby and a baby without an id give "".
        return baby == null || baby.getBid() == null ? "" : baby.getBid();
    }

    /**
     * The MAC of the bound device, "" when none is bound.
     */
    public static String getDeviceMac() {
        return (String) SharedPrefsUtils.get(context, "bind_hibaby_mac_key", "");
    }

    /**
     * The editor of the user cache; clear().apply() empties it.
     */
    public static android.content.SharedPreferences.Editor getPrefs(Context context) {
        // The editor is not committed here; changes take effect only when the caller calls apply
        // or commit.
        return context.getSharedPreferences(AppCache.FILE_NAME, Context.MODE_PRIVATE).edit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppForeground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package is checked. The app counts as foreground
            // only at IMPORTANCE_FOREGROUND, so a visible but unfocused app gives false, as does
            // an empty process list.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The text shown for a failed call: the server's own message, or the network hint.
     */
    public static String getErrorMessage(Throwable e) {
        // An IOException always gives the generic network text, even when it has a message. Any
        // other error with a null or empty message does too. Otherwise the message is shown as it
        // is.
        if (e instanceof IOException || TextUtils.isEmpty(e.getMessage())) {
            return getString(R.string.string_comm_error);
        }
        return e.getMessage();
    }

    public static boolean isMobileNumber(String number) {
        // matches requires the whole string to fit: 11 digits, a leading 1, then 3 to 9. Text
        // spaced by SpacedTextWatcher therefore fails until its spaces are stripped.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * yyyyMMdd shown as yyyy-MM-dd.
     */
    public static String formatDate(String date) {
        // Null or shorter input is returned unchanged. Characters after the eighth are dropped.
        if (date == null || date.length() < 8) return date;
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    public static String formatTempRange(String range) {
        return range + "℃";
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (focus == null) return;
        InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Asks for the permissions that are not granted yet; the callback gets whether all are granted.
     * Without an activity nothing can be asked, so only the current grants count.
     */
    public static void requestPermissions(Activity activity, String[] permissions,
            Action1<Boolean> callback) {
        boolean granted = true;
        for (String permission : permissions) {
            // &= does not stop early, so every permission is checked. An empty array leaves
            // granted true, and the callback runs at once.
            granted &= ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        // A finishing activity cannot host the fragment, so the callback gets the current result,
        // which is false at this point.
        if (granted || activity == null || activity.isFinishing()) {
            callback.call(granted);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state. The null tag means no lookup by name is needed.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * Headless fragment that asks for the permissions and reports the answer.
     */
    public static class PermissionFragment extends Fragment {

        /**
         * These are set by requestPermissions before the fragment is added. A fragment the
         * framework recreates through the no-argument constructor has both null.
         */
        String[] permissions;
        Action1<Boolean> callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has nothing to ask and no callback, so it removes itself
            // without reporting.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is not checked in the result, since this fragment makes only this
            // one request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            // An interrupted request can give empty results, which count as not granted. Otherwise
            // every result must be PERMISSION_GRANTED.
            boolean granted = results.length > 0;
            for (int result : results) granted &= result == PackageManager.PERMISSION_GRANTED;
            // The fragment removes itself before reporting, so the callback never runs while it is
            // still attached.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.call(granted);
        }
    }
}
