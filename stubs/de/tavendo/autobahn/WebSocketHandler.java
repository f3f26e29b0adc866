// Stand-in for Autobahn|Android's WebSocketHandler (de.tavendo.autobahn): the callbacks of a
// connection, delivered on the main thread. Subclasses override what they need.
package de.tavendo.autobahn;

public class WebSocketHandler {

    public void onOpen() {
    }

    /** code is the close code the peer sent, or 1006 when the connection failed or was lost. */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
