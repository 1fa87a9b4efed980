/*
 * Connects TwoActivity to the shared WebSocketManager. connect registers this object as the socket
 * callback; incoming text frames are appended to the activity's log, binary frames are ignored and
 * failures are only logged. sendMessage logs whether the manager accepted the text, and disconnect
 * closes the shared connection.
 */
package com.tellalix.thermometer.module.home.controller;

import android.util.Log;

import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.thermometer.base.activity.ParentBaseActivity;
import com.tellalix.thermometer.module.home.TwoActivity;
import com.tellalix.thermometer.module.home.contract.Controller;
import com.tellalix.thermometer.websocket.WebSocketCallback;
import com.tellalix.thermometer.websocket.WebSocketManager;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public class HomeTestController implements WebSocketCallback, Controller {


    private TwoActivity activity;

    /**
     * The activity must be a TwoActivity; any other ParentBaseActivity makes the cast throw
     * ClassCastException.
     */
    public HomeTestController(ParentBaseActivity activity) {

        this.activity = (TwoActivity) activity;
    }


    public void connect() {
        WebSocketManager.getInstance().connect(this);
    }

    public void sendMessage(String text) {
        boolean sent = WebSocketManager.getInstance().sendMessage(text);
        Log.e("tag", "==" + sent);
    }

    @Override
    public void execute() {

    }

    @Override
    public void onMessageText(WebSocket webSocket, String string) {
        activity.appendLog(string);
    }

    @Override
    public void onMessageBytes(WebSocket webSocket, ByteString bytes) {


    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        LogUtils.error("webSocket", "webSocket===关闭");
        t.printStackTrace();

    }

    public void disconnect() {

        WebSocketManager.getInstance().close();
    }
}
