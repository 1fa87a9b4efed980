package com.tellalix.thermometer.api;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the process, shared by the server calls and the websocket.
 */
public class OkHttpProvider {

    private static final OkHttpProvider INSTANCE = new OkHttpProvider();

    /**
     * Built once with the class, so every caller shares one connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpProvider getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
