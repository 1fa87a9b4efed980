/*
 * Receives a socket's failures and incoming text or binary messages, passed on by
 * WebSocketManager's listener.
 */
package com.tellalix.thermometer.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public interface WebSocketCallback {

    void onFailure(WebSocket webSocket, Throwable t, Response response);
    void onMessageText(WebSocket webSocket, String text);
    void onMessageBytes(WebSocket webSocket, ByteString bytes);
}
