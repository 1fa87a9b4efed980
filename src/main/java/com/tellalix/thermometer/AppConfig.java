package com.tellalix.thermometer;

/**
 * Build-wide settings.
 */
public class AppConfig {

    /**
     * 0 writes crash reports to external storage; any other value is a release build.
     */
    public static int releaseMode = 0;

    /**
     * The server's host (and port), from the system property "thermometer.server" when it is set.
     */
    public static String serverAddress = System.getProperty("thermometer.server", "realtime.example");
}
