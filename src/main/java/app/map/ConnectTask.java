/*
 * Opens the shared ConnectionManager's socket on a background thread, wires its streams, starts
 * the sender and reader threads and writes a first packet before reporting success. A Watchdog
 * started first aborts the attempt if connecting is still set twenty seconds later. On failure it
 * waits half a second and, unless the watchdog has fired, closes the manager and reports a
 * disconnect.
 */
package app.map;

import net.Packet;

public final class ConnectTask implements Runnable {

    private final String host;
    private final int port;
    final ConnectionManager manager;

    public ConnectTask(ConnectionManager manager, String host, int port) {
        this.manager = manager;
        // The setting game.host (-Dgame.host=127.0.0.1) points runs and tests at this machine.
        String setting = System.getProperty("game.host");
        // The system property, when set, overrides the host passed in, and ServerInfo records
        // whichever host is used.
        this.host = setting != null ? setting : host;
        this.port = port;
        ServerInfo.host = this.host;
        ServerInfo.port = port;
    }

    public final void run() {
        ConnectionManager.stopped = false;
        (new Thread(new Watchdog(this))).start();
        this.manager.connecting = true;
        Thread.currentThread().setPriority(1);
        this.manager.connected = true;

        try {
            this.manager.connection = new SocketConnection(this.host, this.port);
            this.manager.connection.setKeepAlive(true);
            this.manager.output = this.manager.connection.openOutput();

            this.manager.input = this.manager.connection.openInput();
            (new Thread(this.manager.sender)).start();

            (this.manager.readerThread = new Thread(new MessageReader(this.manager))).start();

            this.manager.startTime = GameUtils.now();
            this.manager.writePacket(new Packet((byte) -40));

            // The watchdog checks this flag, so an attempt that hangs before here is cut off.
            this.manager.connecting = false;
            ConnectionManager.eventHandler.onConnected();
        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e1) {
            }

            // The watchdog has already reported the disconnect, so returning avoids a second
            // onDisconnected call.
            if (ConnectionManager.stopped) {
                return;
            }

            if (ConnectionManager.eventHandler != null) {
                this.manager.close();
                ConnectionManager.eventHandler.onDisconnected();
            }
        }

    }
}
