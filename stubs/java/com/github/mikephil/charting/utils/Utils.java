// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.utils.Utils): the one helper the app calls. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.utils;

import android.os.Build;

public class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
