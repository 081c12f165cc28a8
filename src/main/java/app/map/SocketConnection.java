/*
 * Wraps a TCP Socket that connects in the constructor, with data streams opened from it
 * afterwards. A failed connect comes out as a RuntimeException. Stream and close failures are
 * swallowed, and the open methods return null.
 */
package app.map;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class SocketConnection {
    private Socket socket;

    public SocketConnection(String host, int port) {
        try {
            // Connects at once and blocks until it succeeds or fails.
            this.socket = new Socket(host, port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public final void close() {
        try {
            this.socket.close();
        } catch (IOException e) {}
    }

    public final void setKeepAlive(boolean keepAlive) {
        try {
            this.socket.setKeepAlive(true);
        } catch (IOException e) {}
    }

    /**
     * Each call wraps the socket's stream in a new DataOutputStream.
     */
    public final DataOutputStream openOutput() {
        try {
            return new DataOutputStream(this.socket.getOutputStream());
        } catch (IOException e) {
            return null;
        }
    }

    public final DataInputStream openInput() {
        try {
            return new DataInputStream(this.socket.getInputStream());
        } catch (IOException e) {
            return null;
        }
    }
}
