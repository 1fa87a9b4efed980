/*
 * Static shortcuts that pass connecting and sending on to the single WebSocketManager, which is
 * created on first use.
 */
package com.tellalix.thermometer.websocket;

public class WebSocketHelper {
    public static void connect(WebSocketCallback callback) {
        getManager().connect(callback);
    }

    public static boolean sendMessage(String req) {
        return getManager().sendMessage(req);
    }

    private static WebSocketManager getManager() {
        return WebSocketManager.getInstance();
    }
}
