package com.tellalix.thermometer.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.entity.other.UserInfo;

/**
 * What the app keeps of the signed-in user, as JSON in the user cache that logout clears; each
 * getter gives null when nothing is stored.
 */
public class AppCache {

    /** The preferences file of the cache; ResourceUtils.getPrefs hands it out for clearing. */
    public static final String FILE_NAME = "user_cache";

    private static final Gson GSON = new Gson();

    /**
     * Each value has its own key; renaming a key orphans whatever earlier runs stored under the
     * old one.
     */
    public static UserInfo getAccountInfo(Context context) {
        return read(context, "account_info", UserInfo.class);
    }

    public static void saveAccountInfo(Context context, UserInfo info) {
        write(context, "account_info", info);
    }

    public static UserBabyInfoBean getBabyInfo(Context context) {
        return read(context, "baby_info", UserBabyInfoBean.class);
    }

    public static void saveBabyInfo(Context context, UserBabyInfoBean info) {
        write(context, "baby_info", info);
    }

    public static AlarmSetInfoBean getAlarmSetInfo(Context context) {
        return read(context, "alarm_set_info", AlarmSetInfoBean.class);
    }

    public static void saveAlarmSetInfo(Context context, AlarmSetInfoBean info) {
        write(context, "alarm_set_info", info);
    }

    /**
     * The device picked while its binding could not reach the server.
     */
    public static DeviceInfo getTempDeviceInfo(Context context) {
        return read(context, "temp_device_info", DeviceInfo.class);
    }

    public static void saveTempDeviceInfo(Context context, DeviceInfo info) {
        write(context, "temp_device_info", info);
    }

    /**
     * Same file and mode as ResourceUtils.getPrefs; changing either one breaks clearing at logout.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        // Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
        return json == null ? null : GSON.fromJson(json, type);
    }

    private static void write(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Saving null removes the key, so the getter gives null again.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        // commit writes to disk before returning and blocks the caller until it does.
        editor.commit();
    }
}
