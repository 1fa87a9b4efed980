package com.tellalix.thermometer;

import android.app.Application;

import com.tellalix.thermometer.util.CrashHandler;
import com.tellalix.thermometer.util.ResourceUtils;

/**
 * Sets up, in every process of the app, what the code reads statically.
 */
public class ThermometerApplication extends Application {

    @Override
    public void onCreate() {
        // Runs before any activity or service of the process starts, so the statics set here are
        // ready for them.
        super.onCreate();
        ResourceUtils.init(this);
        org.litepal.LitePal.initialize(this);
        // Replaces the process-wide handler for every thread without a handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }
}
