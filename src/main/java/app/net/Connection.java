package app.net;

import net.Packet;

/** Where the senders hand their packets: ConnectionManager queues them for the writer thread. */
public interface Connection {
    void send(Packet packet);
}
