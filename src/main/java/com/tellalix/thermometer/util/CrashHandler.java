/*
 * Handles an uncaught exception by asking for write-storage permission through the current
 * activity and then killing the process. The permission callback writes a crash report only when
 * permission is granted and AppConfig.releaseMode is 0. The report holds the time, every public
 * static Build field and the stack trace, and goes to a text file named by timestamp under the
 * external storage directory.
 */
package com.tellalix.thermometer.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.tellalix.comm_library.utils.DateUtils;
import com.tellalix.thermometer.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CrashHandler implements Thread.UncaughtExceptionHandler {


    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {


        rx.functions.Action1<Boolean> onNext = new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean permit) {
                // A denied permission or any other releaseMode skips the report entirely, and
                // nothing is logged in that case.
                if (permit && AppConfig.releaseMode == 0) {
                    try {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("错误时间:" + DateUtils.getNowTimestamp() + "\n");
                        Field[] fields = Build.class.getFields();
                        for (Field field : fields) {
                            // getFields returns only public fields, and get(null) can read only
                            // static ones, so instance fields are skipped.
                            if (!Modifier.isStatic(field.getModifiers())) continue;
                            String value = field.get(null).toString();
                            buffer.append(field.getName() + ":" + value + "\n");
                        }

                        buffer.append(Log.getStackTraceString(ex));
                        if (AndroidUtils.isExternalStorageMounted()) {
                            File dir = new File(AndroidUtils.getExternalStorageDir() + "/uply/Log/");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // The name comes from the current timestamp, so a second crash with
                            // the same timestamp overwrites the earlier file.
                            File crashFile = new File(dir, DateUtils.getNowTimestamp() + ".txt");
                            FileOutputStream outputStream = new FileOutputStream(crashFile);
                            outputStream.write(buffer.toString().getBytes());
                            outputStream.close();
                        }

                    } catch (Exception e) {
                        // Any failure while building or writing the report is printed here instead
                        // of escaping from the callback.
                        e.printStackTrace();
                    }
                }
            }
        };

        Activity activity = ActivityStack.getInstance().currentActivity();
        String[] permits = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The callback is handed to ResourceUtils, and the process is killed as soon as this call
        // returns.
        ResourceUtils.requestPermissions(activity, permits, onNext);


        //结束当前进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }


}
