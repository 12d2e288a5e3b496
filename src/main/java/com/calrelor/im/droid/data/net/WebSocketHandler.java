package com.calrelor.im.droid.data.net;

import android.content.Context;

import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.netease.nim.uikit.common.util.log.LogUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app's one WebSocket to the server (Constants.websocket). What the server sends is handed to
 * the React Native pages as the SocketDashboardOnMsg event; the pages send through
 * {@link #send(String)}.
 */
public class WebSocketHandler extends WebSocketListener {

    private static final String TAG = "WebSocketHandler";

    private static WebSocketHandler instance;

    private final OkHttpClient client = new OkHttpClient();
    private String url;
    private WebSocket webSocket;

    private WebSocketHandler() {
    }

    /**
     * The handler, not yet pointed at a server when getInstance(url, context) was never called.
     */
    public static synchronized WebSocketHandler getInstance() {
        if (instance == null) {
            instance = new WebSocketHandler();
        }
        return instance;
    }

    /**
     * Points the handler at the server's socket URL; the context is not needed by okhttp.
     */
    public static synchronized WebSocketHandler getInstance(String url, Context context) {
        WebSocketHandler handler = getInstance();
        handler.url = url;
        return handler;
    }

    /**
     * Opens the socket, unless it is open already or there is no server to open it to.
     */
    public synchronized void socketInit() {
        if (webSocket != null || url == null || url.isEmpty()) {
            return;
        }
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), this);
    }

    /**
     * @return false when the socket is not open.
     */
    public synchronized boolean send(String msg) {
        return webSocket != null && webSocket.send(msg);
    }

    public synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, "close");
            webSocket = null;
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        LogUtil.i(TAG, "open " + url);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        IMDReactBridgeEvent.onSocketDashboardOnMsg(text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        LogUtil.i(TAG, "closed " + code + " " + reason);
        forget(webSocket);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        LogUtil.e(TAG, "failure " + t.getMessage());
        forget(webSocket);
    }

    /**
     * A socket that ended is dropped, so the next socketInit opens a new one.
     */
    private synchronized void forget(WebSocket ended) {
        if (webSocket == ended) {
            webSocket = null;
        }
    }
}
