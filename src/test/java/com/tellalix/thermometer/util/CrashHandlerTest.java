/*
 * Checks the default uncaught-exception handler with external storage mounted and no activity
 * open. A crash must record a kill of this process. A report holding device details and the stack
 * trace is written under uply/Log only outside release mode and only with the write-storage
 * permission.
 */
package com.tellalix.thermometer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Process;

import com.tellalix.thermometer.AppConfig;
import com.tellalix.thermometer.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The handler ThermometerApplication installs; under Robolectric killProcess is only recorded. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * The folder the reports are expected in.
     */
    private final File logDir = new File(Environment.getExternalStorageDirectory(), "uply/Log");

    @Before
    public void setUp() {
        // Mounted storage is needed for the report to be written at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No screen is up (none left from other tests), so a missing permission is not asked for.
        ActivityStack.getInstance().finishAllActivities();
    }

    private void crash() {
        // Clears earlier kills, so wasKilled reflects this crash only.
        ShadowProcess.clearKilledProcesses();
        // Calls the installed handler directly, so the test thread does not die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void uncaughtExceptionWritesTheReportUnderUplyLog() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        crash();
        File[] reports = logDir.listFiles();
        // Exactly one report from one crash.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        // The report carries device details ("MODEL:") as well as the exception line.
        assertTrue(report.contains("MODEL:"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void noReportInReleaseModeOrWithoutThePermission() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Release mode 1 must suppress the report. The finally restores 0 so other tests see debug
        // mode.
        AppConfig.releaseMode = 1;
        try {
            crash();
        } finally {
            AppConfig.releaseMode = 0;
        }
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        crash();
        // Neither crash, in release mode nor without the permission, created the folder.
        assertFalse(logDir.exists());
    }
}
