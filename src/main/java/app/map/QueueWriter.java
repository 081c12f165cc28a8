/*
 * Runs on its own thread and sends queued packets through ConnectionManager.writePacket, oldest
 * first. It sends only once the connection is encrypted, and until then packets wait in the queue.
 * It polls every 10 ms and exits when connected goes false or a write throws.
 */
package app.map;

import net.Packet;

public final class QueueWriter implements Runnable {
    private ConnectionManager connection;
    public final ObjectList queue;

    public QueueWriter(ConnectionManager connectionManager) {
        this.connection = connectionManager;
        this.queue = new ObjectList();
    }

    public final void run() {
        try {
            while (this.connection.connected) {
                if (this.connection.encrypted) {
                    while (this.queue.size() > 0) {
                        Packet packet = (Packet)this.queue.get(0);
                        // The packet is removed before writing, so one whose write throws is not
                        // retried.
                        this.queue.removeAt(0);
                        this.connection.writePacket(packet);
                    }
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {}
            }
            return;
        } catch (Exception e) {
            return;
        }
    }
}
