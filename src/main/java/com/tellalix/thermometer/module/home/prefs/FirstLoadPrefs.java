/*
 * Stores one flag in the private "APP_FIRST_LOAD" preferences file to record whether the home
 * screen's first-load guide is still pending.
 */
package com.tellalix.thermometer.module.home.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首页数据加载SharedPreferences
 */

public class FirstLoadPrefs {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("APP_FIRST_LOAD", Context.MODE_PRIVATE);
    }

    public static void setFirstLoad(Context context, boolean firstLoad) {
        // commit() writes synchronously, so the flag is already saved when this returns.
        getPrefs(context).edit().putBoolean("isFirstLoad", firstLoad).commit();
    }

    public static boolean isFirstLoad(Context context) {
        // Defaults to true, so the first read after installation reports a first load.
        return getPrefs(context).getBoolean("isFirstLoad", true);
    }
}
