package com.code.main;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player for the social tests: a raw client of the stand-in that frames its messages as
 * app.map.ConnectionManager.writePacket writes them and reads them as app.map.MessageReader does
 * (the plain -40 key first, then every byte XOR-ed with the key, each direction keeping its own
 * position). It comes into the world as a new guest with a new character.
 */
final class OtherPlayer {

    private static int count;

    final String name = "friend" + (++count);
    short id;
    private final Socket socket = new Socket("127.0.0.1", 19155);
    private final DataInputStream in = new DataInputStream(socket.getInputStream());
    private final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
    private final List<Object[]> received = new ArrayList<Object[]>();
    private byte[] key;
    private int readPos, writePos;

    /** Logs in as a guest, creates its character and enters the world, next to the hero. */
    OtherPlayer() throws Exception {
        send(-40);
        in.readByte();
        in.readShort();
        key = new byte[in.readByte()];
        in.readFully(key);
        for (int i = 1; i < key.length; i++) {
            key[i] ^= key[i - 1];
        }
        new Thread() {
            public void run() {
                read();
            }
        }.start();
        send(1, "-1", "-1", "1");
        await(8);
        send(13, (byte) 0, name);
        id = await(1).readShort();
        await(12);
        send(12);
        send(4, (short) (MainCanvas.mainMenu.player.x + 24), (short) MainCanvas.mainMenu.player.y);
    }

    /** One message: its type and its fields (Byte, Short, Integer or String), as the client writes them. */
    synchronized void send(int type, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(body);
        for (Object f : fields) {
            if (f instanceof Byte) {
                w.writeByte((Byte) f);
            } else if (f instanceof Short) {
                w.writeShort((Short) f);
            } else if (f instanceof Integer) {
                w.writeInt((Integer) f);
            } else {
                w.writeUTF((String) f);
            }
        }
        byte[] b = body.toByteArray();
        byte[] frame = new byte[3 + b.length];
        frame[0] = (byte) type;
        frame[1] = (byte) (b.length >> 8);
        frame[2] = (byte) b.length;
        System.arraycopy(b, 0, frame, 3, b.length);
        for (int i = 0; key != null && i < frame.length; i++) {
            frame[i] ^= key[writePos++ % key.length];
        }
        out.write(frame);
        out.flush();
    }

    private void read() {
        try {
            while (true) {
                byte type = (byte) (in.readByte() ^ key[readPos++ % key.length]);
                int length = (in.readByte() ^ key[readPos++ % key.length]) << 8 & 0xFF00
                        | (in.readByte() ^ key[readPos++ % key.length]) & 0xFF;
                byte[] body = new byte[length];
                in.readFully(body);
                for (int i = 0; i < length; i++) {
                    body[i] ^= key[readPos++ % key.length];
                }
                synchronized (received) {
                    received.add(new Object[] {type, body});
                }
            }
        } catch (IOException e) {
        }
    }

    /** The body of the first message of this type received and not yet taken; null after 10 s. */
    DataInputStream poll(int type) throws InterruptedException {
        for (int t = 0; t < 200; t++) {
            synchronized (received) {
                for (Object[] m : received) {
                    if ((Byte) m[0] == (byte) type) {
                        received.remove(m);
                        return new DataInputStream(new ByteArrayInputStream((byte[]) m[1]));
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    DataInputStream await(int type) throws InterruptedException {
        DataInputStream body = poll(type);
        assertNotNull(name + " receives message " + type, body);
        return body;
    }

    /** Waits for a ticker line (46) holding the text. */
    boolean hears(String text) throws Exception {
        for (DataInputStream m; (m = poll(46)) != null;) {
            if (m.readUTF().contains(text)) {
                return true;
            }
        }
        return false;
    }

    void leave() throws IOException {
        socket.close();
    }
}
