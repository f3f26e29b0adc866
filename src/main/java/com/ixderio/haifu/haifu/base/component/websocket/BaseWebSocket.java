/*
 * Entry point that calls connecth, which builds an autobahn WebSocketConnection object, passes it
 * no URL, calls nothing on it and keeps no reference.
 */
package com.ixderio.haifu.haifu.base.component.websocket;

import de.tavendo.autobahn.WebSocketConnection;

/**
 * WebSocket基类
 *
 */
public class BaseWebSocket {
    private static final String TAG = "MainActivity";
    private static final String wsurl = "ws://localhost:8080/websocketServer";

    public static void main(String args[]) {
        connecth();
    }

    public static void connecth() {
        new WebSocketConnection();
    }

}
