// Stand-in for Autobahn|Android's WebSocketConnection (de.tavendo.autobahn), which no registry
// serves. It hands on to OkHttp's WebSocket and, like Autobahn, delivers the handler's callbacks
// on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Opens one WebSocket at a time through OkHttp and posts its events to the handler on the main
 * thread, dropping those from a socket that is no longer current.
 */
public class WebSocketConnection {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WebSocket webSocket;
    private volatile boolean connected;

    public void connect(String wsUri, final WebSocketHandler wsHandler) throws WebSocketException {
        if (webSocket != null) {
            throw new WebSocketException("already connected");
        }
        Request request;
        try {
            request = new Request.Builder().url(wsUri).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("invalid WebSockets URI: " + wsUri);
        }
        webSocket = CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket socket, Response response) {
                post(socket, new Runnable() {
                    @Override
                    public void run() {
                        connected = true;
                        wsHandler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, final String text) {
                post(socket, new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onTextMessage(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
                closed(socket, wsHandler, code, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // onClose gets WebSocket close codes, here 1006 on failure, unlike Autobahn, which
                // passes its own small codes such as connection lost.
                closed(socket, wsHandler, 1006, String.valueOf(t.getMessage()));
            }
        });
    }

    /** Runs the callback on the main thread unless this socket was disconnected or replaced. */
    private void post(final WebSocket socket, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocket == socket) {
                    callback.run();
                }
            }
        });
    }

    private void closed(WebSocket socket, final WebSocketHandler wsHandler, final int code, final String reason) {
        post(socket, new Runnable() {
            @Override
            public void run() {
                webSocket = null;
                connected = false;
                wsHandler.onClose(code, reason);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Closes the connection; no callback follows for it. */
    public void disconnect() {
        WebSocket socket = webSocket;
        webSocket = null;
        connected = false;
        if (socket != null) {
            socket.close(1000, null);
        }
    }
}
