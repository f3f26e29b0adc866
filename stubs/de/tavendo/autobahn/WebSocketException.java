// Stand-in for Autobahn|Android's WebSocketException (de.tavendo.autobahn), which no registry
// serves: thrown by WebSocketConnection.connect when a connection cannot be started.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
