/*
 * Static helpers over Context and Environment: dp-to-pixel conversion, a private update directory,
 * the external storage root and its mount state, and starting a chmod 755 process on a path.
 */
package com.tellalix.thermometer.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AndroidUtils {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.625 gives 26.25 + 0.5
        // = 26.75, so 26 px.
        return (int) (dp * scale + 0.5f);
    }

    public static File getUpdateDir(Context context) {
        return context.getDir("update", Context.MODE_WORLD_READABLE);
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 判断sd卡是否存在
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void chmod(String path) throws IOException {
        String[] cmdArr = {"chmod", "755", path};
        // Starts the process and returns without waiting for it or reading its exit status.
        new ProcessBuilder(cmdArr).start();
    }
}
