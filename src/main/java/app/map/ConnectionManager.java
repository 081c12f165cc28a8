/*
 * Holds one shared connection's socket, streams and threads, and frames outgoing packets. send
 * only queues a packet for the QueueWriter, while the synchronized writePacket writes a type byte,
 * a two-byte length and the payload. When encrypted is set, each of these bytes is XORed with a
 * rolling key. decrypt applies the same XOR for inbound bytes with its own position, so the two
 * directions step through the key independently. close clears the key and both positions before
 * closing the socket and streams.
 */
package app.map;

import app.net.ConnectionListener;
import net.Packet;
import app.net.Connection;
import app.packet.NetEventHandler;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ConnectionManager implements Connection {

    /**
     * Created eagerly and returned by getInstance.
     */
    private static ConnectionManager instance = new ConnectionManager();
    DataOutputStream output;
    public DataInputStream input;
    public static ConnectionListener eventHandler;
    public SocketConnection connection;
    public boolean connected;
    public boolean connecting;
    public final QueueWriter sender = new QueueWriter(this);
    public Thread workerThread;
    public Thread readerThread;
    private Thread keepAliveThread;
    private int bytesSent;
    public int bytesReceived;
    public boolean encrypted;
    /** Set when a bulk image download has come in (PacketHandler.handleImageData). */
    public boolean imagesDone;
    public byte[] key = null;
    byte readKeyPos;
    private byte writeKeyPos;
    long startTime;
    public static String sessionId;
    public static int statusCode;
    private String statusText = "";
    public static boolean stopped;
    private int errorCount = 0;
    public static int state;

    static {
        state = 0;
    }

    public static ConnectionManager getInstance() {
        return instance;
    }


    public static void setEventHandler(NetEventHandler handler) {
        eventHandler = handler;
    }

    public final void send(Packet packet) {
        QueueWriter writer = this.sender;
        writer.queue.add(packet);
    }

    final synchronized void writePacket(Packet packet) {
        byte[] data = packet.data.toByteArray();

        try {
            byte b;
            // Once encrypted, the type byte and both length bytes also go through encrypt, so the
            // key position advances three places before the payload; key must be non-null whenever
            // this flag is set.
            if (this.encrypted) {
                b = this.encrypt(packet.type);
                this.output.writeByte(b);
            } else {
                this.output.writeByte(packet.type);
            }

            if (data != null) {
                int length = data.length;
                if (this.encrypted) {
                    // The length goes high byte first, the same order writeShort uses in the plain
                    // branch; a length of 300 gives 0x01 then 0x2C.
                    b = this.encrypt((byte) (length >> 8));
                    this.output.writeByte(b);
                    b = this.encrypt((byte) length);
                    this.output.writeByte(b);
                } else {
                    this.output.writeShort(length);
                }

                if (this.encrypted) {
                    // The payload array is encrypted in place before the single write.
                    for (int i = 0; i < data.length; ++i) {
                        data[i] = this.encrypt(data[i]);
                    }
                }

                this.output.write(data);
                // Each packet counts 5 bytes plus its payload, so a 300-byte payload adds 305.
                this.bytesSent += 5 + data.length;
            } else {
                this.output.writeShort(0);
                this.bytesSent += 5;
            }

            // A write failure anywhere above ends in the empty catch, so the packet is dropped and
            // the caller gets no signal.
            this.output.flush();
        } catch (IOException e) {
        }

    }

    // XORs with the next key byte, wrapping around the key
    private byte encrypt(byte b) {
        byte result = (byte) (this.key[this.writeKeyPos++] & 255);
        result ^= b & 255;
        // With a 4-byte key, using position 3 leaves writeKeyPos at 4, which wraps to 0 for the
        // next byte.
        if (this.writeKeyPos >= this.key.length) {
            this.writeKeyPos = (byte) (this.writeKeyPos % this.key.length);
        }

        return result;
    }

    public final void disconnect() {
        this.close();
    }

    public void close() {
        // Resetting the key and both positions makes a later session start its key stream from the
        // beginning.
        this.key = null;
        this.encrypted = false;
        this.readKeyPos = 0;
        this.writeKeyPos = 0;

        try {
            this.connected = false;
            this.connecting = false;
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }

            if (this.output != null) {
                this.output.close();
                this.output = null;
            }

            if (this.input != null) {
                this.input.close();
                this.input = null;
            }

            this.keepAliveThread = null;
            this.readerThread = null;
            System.gc();
        } catch (Exception e) {
        }

    }

    // Inbound counterpart of encrypt, using its own key position
    static byte decrypt(ConnectionManager manager, byte b) {
        // Uses the same key as encrypt but advances readKeyPos, so inbound and outbound bytes wrap
        // around the key separately.
        byte result = (byte) (manager.key[manager.readKeyPos++] & 255);
        result ^= b & 255;
        if (manager.readKeyPos >= manager.key.length) {
            manager.readKeyPos = (byte) (manager.readKeyPos % manager.key.length);
        }

        return result;
    }
}
