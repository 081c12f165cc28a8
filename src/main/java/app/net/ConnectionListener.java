package app.net;

import net.Packet;

import java.io.IOException;

/** What the connection's threads report: MessageReader, ConnectTask and Watchdog call it. */
public interface ConnectionListener {
    /** A server message other than the key, on the reader thread. */
    void handle(Packet packet) throws IOException;

    void onConnected();

    /** The connection could not be made (or the 20 s watchdog gave up). */
    void onDisconnected();

    /** The link broke after it had stood for more than 500 ms. */
    void handleTimeout();

    /** The link broke within 500 ms of its start. */
    void handleDisconnect();
}
