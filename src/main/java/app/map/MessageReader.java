/*
 * Runs on its own thread, reading framed packets from a ConnectionManager's input until connected
 * goes false or a read fails. A frame is a type byte, a length and a body. Once the session key is
 * set, each byte read goes through ConnectionManager.decrypt in the order it arrived, so reads and
 * decrypt calls must keep the same sequence. Packets go to ConnectionManager.eventHandler, except
 * the key packet, which this loop handles itself. If the loop ends while the connection is still
 * marked connected, it reports a timeout or disconnect and closes the connection.
 */
package app.map;

import net.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class MessageReader implements Runnable {
    private ConnectionManager connection;

    MessageReader(ConnectionManager connectionManager) {
        this.connection = connectionManager;
    }

    public final void run() {
        try {
            while (this.connection.connected) {
                // Counts one step for each packet attempted.
                ConnectionManager.state++;
                byte packetType = this.connection.input.readByte();
                if (this.connection.encrypted) {
                    packetType = ConnectionManager.decrypt(this.connection, packetType);
                }
                int length;
                if (this.connection.encrypted) {
                    byte firstByte;
                    // Type 127 marks a packet whose real type follows, with a 4-byte length
                    if (packetType == 127) {
                        firstByte = this.connection.input.readByte();
                        packetType = ConnectionManager.decrypt(this.connection, firstByte);
                        firstByte = this.connection.input.readByte();
                        byte secondByte = this.connection.input.readByte();
                        byte thirdByte = this.connection.input.readByte();
                        byte fourthByte = this.connection.input.readByte();
                        byte[] lengthBytes = new byte[]{firstByte, secondByte, thirdByte, fourthByte};
                        // Big-endian: decrypted bytes 00 00 01 02 give 258. Java evaluates left to
                        // right, so decrypt runs on byte 3 first, then 2, 1 and 0.
                        length = 
                        ConnectionManager.decrypt(this.connection, lengthBytes[3]) & 0xFF | 
                        (ConnectionManager.decrypt(this.connection, lengthBytes[2]) & 0xFF) << 8 | 
                        (ConnectionManager.decrypt(this.connection, lengthBytes[1]) & 0xFF) << 16 | 
                        (ConnectionManager.decrypt(this.connection, lengthBytes[0]) & 0xFF) << 24;
                    } else {
                        firstByte = this.connection.input.readByte();
                        byte secondByte = this.connection.input.readByte();
                        // Two-byte big-endian length: decrypted bytes 0x01 0x2C give 300.
                        length = (ConnectionManager.decrypt(this.connection, firstByte) & 0xFF) << 8 | 
                        ConnectionManager.decrypt(this.connection, secondByte) & 0xFF;
                    }
                } else {
                    // Unencrypted lengths range from 0 to 65535.
                    length = this.connection.input.readUnsignedShort();
                }
                // Only the four-byte form can be negative, when its top bit is set. The throw ends
                // the loop through the outer catch.
                if (length < 0) {
                    throw new IOException();
                }
                // The buffer grows with the bytes actually received rather than the announced length
                byte[] chunk = new byte[Math.min(length, 4096)];
                ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
                int bytesRead = 0;
                int totalBytes = 0;
                // Stops at the announced length or at end of stream. At end of stream the body is
                // shorter than announced.
                while (bytesRead != -1 && totalBytes < length) {
                    bytesRead = this.connection.input.read(chunk, 0, Math.min(chunk.length, length - totalBytes));
                    if (bytesRead > 0) {
                        received.write(chunk, 0, bytesRead);
                        totalBytes += bytesRead;
                        // Adds the running total plus 5 for each chunk: two 100-byte chunks add
                        // 105, then 205.
                        this.connection.bytesReceived = this.connection.bytesReceived + (totalBytes + 5);
                    }
                }
                byte[] data = received.toByteArray();
                if (this.connection.encrypted) {
                    // The body is decrypted after the header, keeping decrypt calls in stream
                    // order.
                    for (int i = 0; i < data.length; i++) {
                        data[i] = ConnectionManager.decrypt(this.connection, data[i]);
                    }
                }
                Packet packet = new Packet(packetType, data);
                try {
                    byte keyLength;
                    // Type -40 carries the session key; each byte is chained with the previous one
                    if (packet.type == -40) {
                        keyLength = packet.reader.input.readByte();
                        this.connection.key = new byte[keyLength];
                        for (int i = 0; i < keyLength; i++) {
                            this.connection.key[i] = packet.reader.input.readByte();
                        }
                        // Each byte is XORed with the already-updated byte before it, so key {1,
                        // 2, 3} becomes {1, 3, 0}.
                        for (int i = 0; i < this.connection.key.length - 1; i++) {
                            byte[] keyArray = this.connection.key;
                            keyArray[i + 1] = (byte)(keyArray[i + 1] ^ this.connection.key[i]);
                        }
                        // Set only after the key is stored, so the next packet's type byte is the
                        // first one decrypted. QueueWriter also waits for this flag before
                        // sending.
                        this.connection.encrypted = true;
                    } else {
                        // Any exception from handling is swallowed, and the loop moves on to the
                        // next packet.
                        ConnectionManager.eventHandler.handle(packet);
                    }
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
        if (this.connection.connected) {
            if (ConnectionManager.eventHandler != null) {
                // Losing the link more than 500 ms after startTime counts as a timeout. Losing it
                // sooner counts as a disconnect.
                if (GameUtils.now() - this.connection.startTime > 500L) {
                    ConnectionManager.eventHandler.handleTimeout();
                } else {
                    ConnectionManager.eventHandler.handleDisconnect();
                }
            }
            if (this.connection.connection != null) {
                this.connection.close();
            }
        }
    }
}
