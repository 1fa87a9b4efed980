package com.tellalix.thermometer.db;

import android.net.Uri;
import android.os.Bundle;

import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ActivityStack;

/**
 * What BleService asks of the screens: "SCAN_CALL_KEY" hands a scanned device to the device
 * search, "RING_CALL_KEY" answers the alarm settings, "ACTIVITY_ALIVE_CALL_KEY" whether the home
 * screen is alive.
 */
public class BlePresenterContentProvider extends CallProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.tellalix.thermometer.blepresenter");

    public interface ScanListener {
        void onDeviceScanned(DeviceInfo info);
    }

    /**
     * Volatile because call may run on another thread than the screen that sets or clears the
     * listener.
     */
    private static volatile ScanListener scanListener;

    /**
     * The device search that receives the scanned devices; null detaches it.
     */
    public static void setScanListener(ScanListener listener) {
        scanListener = listener;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        if ("SCAN_CALL_KEY".equals(method)) {
            // Read once into a local so a concurrent setScanListener(null) cannot clear it between
            // the check and the call.
            ScanListener listener = scanListener;
            if (listener != null && extras != null) {
                // The device is stored under the method name as key; the listener may receive
                // null.
                listener.onDeviceScanned((DeviceInfo) extras.getSerializable(method));
            }
        } else if ("RING_CALL_KEY".equals(method)) {
            bundle.putSerializable(method, AppCache.getAlarmSetInfo(getContext()));
        } else if ("ACTIVITY_ALIVE_CALL_KEY".equals(method)) {
            bundle.putBoolean(method, ActivityStack.getInstance().isAlive(HomeActivity.class.getName()));
        }
        return bundle;
    }
}
