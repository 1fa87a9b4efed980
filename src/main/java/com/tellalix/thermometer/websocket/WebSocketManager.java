/*
 * Keeps at most one OkHttp WebSocket to a fixed real-time path on AppConfig.serverAddress, through
 * one lazily created instance. connect opens a new socket and binds the caller's callback to it
 * through SocketListener. The socket is only tracked in pending until its onOpen stores it in
 * socket, and only then can sendMessage use it. A later connect cancels a socket that never opened
 * and closes the open one. Text, binary and failure events go straight to the callback; open and
 * close events only update the shared fields.
 */
package com.tellalix.thermometer.websocket;

import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.thermometer.AppConfig;
import com.tellalix.thermometer.api.OkHttpProvider;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketManager {


    /**
     * Built once in the constructor, so AppConfig.serverAddress is read when the instance is first
     * created.
     */
    private final Request request;

    /**
     * The open socket; null before any onOpen, after close, and once the current socket starts
     * closing or has closed.
     */
    private static WebSocket socket;

    /** The latest socket asked for, open or not; a newer connect cancels it if it never opened. */
    private static WebSocket pending;

    private static final AtomicReference<WebSocketManager> INSTANCE = new AtomicReference<WebSocketManager>();

    private WebSocketManager() {
        this.request = new Request.Builder().url("ws://" + AppConfig.serverAddress + "/socket/realtimebbt").build();
    }

    public static WebSocketManager getInstance() {
        // If two threads race, each may build an instance, but only the one that wins
        // compareAndSet is stored and returned to both.
        for (;;) {
            WebSocketManager instance = INSTANCE.get();
            if (instance != null) return instance;
            instance = new WebSocketManager();
            if (INSTANCE.compareAndSet(null, instance)) return instance;
        }
    }

    /**
     * Any existing socket is closed, and one still opening is cancelled, first so that at most one
     * connection is tracked; the callback is bound to this connection only.
     */
    public void connect(WebSocketCallback callback) {
        // Only a socket still opening is cancelled here; one that already opened is the same
        // object as socket and is closed below.
        if (pending != null && pending != socket) {
            pending.cancel();
        }
        if(socket != null){
            close();
        }
        // newWebSocket connects in the background; socket stays as cleared above until this
        // socket's onOpen runs.
        pending = getClient().newWebSocket(request, new SocketListener(callback));
        if (getClient().dispatcher().executorService().isShutdown()) {
            getClient().dispatcher().executorService().shutdown();
        }
    }

    private OkHttpClient getClient(){
        return OkHttpProvider.getInstance().getClient();
    }

    public boolean sendMessage(String text) {
        LogUtils.error("okh==","===mWebSocket===");
        boolean isSuccess = false;

            // With no open socket nothing is queued and false is returned; OkHttp's send also
            // returns false when the socket is closing or its buffer is full.
            if (socket != null) {
                LogUtils.error("okh==","===mWebSocket===发送消息开始: " + text);

                isSuccess = socket.send(text);
                LogUtils.error("okh","发送状态:"+isSuccess);

            }
        return isSuccess;
    }

    public void close(){
        try {
            if (socket != null) {
                // Code 1000 is a normal closure; socket is cleared right away, so the later
                // onClosing and onClosed callbacks find it no longer current.
                socket.close(1000,"");
            }
            socket = null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static class SocketListener extends WebSocketListener {

        WebSocketCallback callback;

        public SocketListener(WebSocketCallback cb) {
            this.callback = cb;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            LogUtils.error("onOpen=Socket","连接成功");
            // Only from this point can sendMessage use the socket.
            socket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            callback.onMessageText(webSocket, text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            callback.onMessageBytes(webSocket, bytes);
        }


        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            callback.onFailure(webSocket, t, response);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            LogUtils.error("Socket onClosed",reason);
            // Compared by identity, so the close of an older socket cannot clear a newer one
            // stored by a later connect.
            if (socket == webSocket) socket = null;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            LogUtils.error("Socket onClosing",reason);
            // Cleared on closing as well as closed, so no send is attempted while the close
            // handshake is in progress; a replaced socket's close leaves its successor alone.
            if (socket == webSocket) socket = null;
        }
    }




}
